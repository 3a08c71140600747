/*
 * Stores strings with apply, which writes to disk in the background; getValueString returns null
 * for a key never saved.
 */
package com.briratra.cleanwallpaperapp.userpref

import android.content.Context

/** String values in one private preferences file. */
class SharedPreference(context: Context) {

    private val prefs = context.getSharedPreferences("wallpaper_prefs", Context.MODE_PRIVATE)

    fun save(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getValueString(key: String): String? = prefs.getString(key, null)
}
