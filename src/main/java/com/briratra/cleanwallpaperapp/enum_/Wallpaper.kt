package com.briratra.cleanwallpaperapp.enum_

/** The names are the server's section names and the DATA extra of the list screen. */
enum class Wallpaper { popular, downloaded, latest, premium, free, live, random }
