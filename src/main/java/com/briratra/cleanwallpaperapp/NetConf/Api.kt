/*
 * Builds a Retrofit client for the configuration host with Gson conversion and returns its
 * Interface implementation.
 */
package com.briratra.cleanwallpaperapp.NetConf

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Api {
    /**
     * Every call builds a fresh Retrofit instance.
     */
    fun create(): Interface {
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("http://config-server.example/")
            .build()
        return retrofit.create(Interface::class.java)
    }
}
