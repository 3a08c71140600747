/*
 * Pairs a request Status with its body, which is null while loading and on error.
 */
package com.briratra.cleanwallpaperapp.network

data class Resource<out T>(val status: Status, val data: T?)
