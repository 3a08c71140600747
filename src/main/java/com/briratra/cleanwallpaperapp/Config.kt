/*
 * Collects app-wide settings in one singleton: an activity exclusion list, the home banner
 * wallpaper value, a server address, a category id, and several numeric and boolean switches that
 * are read elsewhere.
 */
package com.briratra.cleanwallpaperapp

import com.briratra.cleanwallpaperapp.activity.ActivityDetail
import com.briratra.cleanwallpaperapp.activity.ActivitySetWallpaper
import com.briratra.cleanwallpaperapp.activity.ActivitySettings
import com.briratra.cleanwallpaperapp.activity.ActivitySplash
import com.briratra.cleanwallpaperapp.activity.MainActivity
import com.briratra.cleanwallpaperapp.enum_.Wallpaper

object Config {

    // Activities on which the app-open ad is not shown
    val blockedActivityFromOpenAds: ArrayList<Class<*>> = arrayListOf(
        ActivityDetail::class.java,
        ActivitySettings::class.java,
        ActivitySetWallpaper::class.java,
        ActivitySplash::class.java,
        MainActivity::class.java
    )

    /**
     * Declared as val, not const, because Kotlin const accepts only primitives and String.
     */
    val HOME_BANNER = Wallpaper.popular

    const val SERVER_URL = "http://wallpaper-server.example"

    /**
     * Const values are inlined into each caller at compile time.
     */
    const val CATEGORY_ID = 8

    const val NATIVE_DETAIL_SHOW_AFTER = 10

    const val UI_VERSION = 2
    const val NATIVE_ADS_VARIATION = 3
    const val ENABLE_THUMBNAIL_INSTEAD_ORIGINAL_IMAGE = false

}
