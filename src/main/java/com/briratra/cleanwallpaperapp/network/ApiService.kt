/*
 * Declares the server's endpoints for Retrofit, which builds the implementation in the companion's
 * lazy instance, with Gson turning JSON answers into the model classes. The settings and home
 * calls take nothing. The paged calls turn their map into query parameters. addView posts its map
 * as form fields and returns nothing.
 */
package com.briratra.cleanwallpaperapp.network

import com.briratra.cleanwallpaperapp.Config
import com.briratra.cleanwallpaperapp.model.ModelHome
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.model.ModelSettings
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The wallpaper server's API. A non-2xx answer throws HttpException. */
interface ApiService {

    @GET("api/settings")
    suspend fun getSettings(): ModelSettings

    @GET("api/home")
    suspend fun getHome(): ArrayList<ModelHome>

    @GET("api/latest")
    suspend fun getLatest(@QueryMap params: Map<String, String>): ModelLatest

    @GET("api/popular")
    suspend fun getPopular(@QueryMap params: Map<String, String>): ModelLatest

    @GET("api/downloaded")
    suspend fun getMostDownloaded(@QueryMap params: Map<String, String>): ModelLatest

    @GET("api/premium")
    suspend fun getPremiumOrFree(@QueryMap params: Map<String, String>): ModelLatest

    @GET("api/live")
    suspend fun getLive(@QueryMap params: Map<String, String>): ModelLatest

    @GET("api/random")
    suspend fun getRandom(@QueryMap params: Map<String, String>): ModelLatest

    @GET("api/search")
    suspend fun getSearch(@QueryMap params: Map<String, String>): ModelLatest

    @FormUrlEncoded
    @POST("api/view")
    suspend fun addView(@FieldMap params: Map<String, String>)

    companion object {
        /** The one service instance of the app. */
        val instance: ApiService by lazy {
            // Retrofit needs a base URL ending in a slash; relative paths such as api/home are
            // then resolved under it.
            Retrofit.Builder()
                .baseUrl("${Config.SERVER_URL}/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
