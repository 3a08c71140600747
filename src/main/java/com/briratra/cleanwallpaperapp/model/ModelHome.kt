package com.briratra.cleanwallpaperapp.model

/** One home section: name is a Wallpaper name. */
data class ModelHome(val name: String = "", val data: ArrayList<ModelLatest.Data> = arrayListOf())
