/*
 * The api/settings answer; missing JSON fields keep the empty defaults.
 */
package com.briratra.cleanwallpaperapp.model

data class ModelSettings(val privacy: String = "", val packagename: String = "")
