/*
 * The three states MainViewModel.load reports, starting at LOADING.
 */
package com.briratra.cleanwallpaperapp.network

enum class Status { SUCCESS, ERROR, LOADING }
