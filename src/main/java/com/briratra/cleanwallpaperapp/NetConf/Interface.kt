/*
 * Declares one GET to i.php with id, pack and ver query parameters, and Retrofit leaves out any
 * parameter passed as null.
 */
package com.briratra.cleanwallpaperapp.NetConf

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface Interface {

    @GET("i.php")
    fun getData(
        @Query("id") id: String?,
        @Query("pack") pack: String?,
        @Query("ver") ver: String?
    ): Call<List<ResponseData>>
}
