/*
 * Holds one category name; Serializable so it can be put into an Intent or Bundle.
 */
package com.briratra.cleanwallpaperapp.model

import java.io.Serializable

class ModelCategories {
    data class Data(val name: String = "") : Serializable
}
