package com.briratra.cleanwallpaperapp.model

import java.io.Serializable

class ModelCategories(val data: ArrayList<Data> = arrayListOf()) {
    data class Data(val name: String = "") : Serializable
}
