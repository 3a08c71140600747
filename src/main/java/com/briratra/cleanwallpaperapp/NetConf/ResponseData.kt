/*
 * Describes one entry of the configuration list that Gson fills from JSON, reading each property
 * from the key in its SerializedName, so a Kotlin name can differ from its key, as with newApp.
 * The values include ad network and unit identifiers, an interval, a message, a server and a
 * category.
 */
package com.briratra.cleanwallpaperapp.NetConf

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, Kotlin adds a no-arg constructor that Gson uses, so keys missing
 * from the JSON stay null.
 */
data class ResponseData(
    @SerializedName("passproxy")
    val passproxy:String? = null,
    @SerializedName("new_app")
    val newApp:String? = null,
    @SerializedName("interval")
    val interval:Int? = null,
    @SerializedName("ads_network")
    val ads_network:String? = null,
    @SerializedName("unity_id")
    val unity_id:String? = null,
    @SerializedName("unity_banner")
    val unity_banner:String? = null,
    @SerializedName("unity_inter")
    val unity_inter:String? = null,
    @SerializedName("ad_banner")
    val ad_banner:String? = null,
    @SerializedName("ad_inter")
    val ad_inter:String? = null,
    @SerializedName("ad_native")
    val ad_native:String? = null,
    @SerializedName("ad_native_banner")
    val ad_native_banner:String? = null,
    @SerializedName("ct_code")
    val ct_code:String? = null,
    @SerializedName("msg")
    val msg:String? = null,
    @SerializedName("lov_banner")
    val lov_banner: String? = null,
    @SerializedName("lov_inter")
    val lov_inter: String? = null,
    @SerializedName("lov_native")
    val lov_native: String? = null,
    @SerializedName("lov_native_small")
    val lov_native_small: String? = null,
    @SerializedName("server")
    val server: String? = null,
    @SerializedName("categori")
    val categori: String? = null
)
