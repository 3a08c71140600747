/*
 * A page of wallpapers as Gson reads it, plus Data, which implements Parcelable so one wallpaper
 * can be written to a Parcel and rebuilt by CREATOR.
 */
package com.briratra.cleanwallpaperapp.model

import android.os.Parcel
import android.os.Parcelable

/** One page of wallpapers. The defaults give Gson a no-argument constructor. */
data class ModelLatest(val last_page: Int = 0, val data: ArrayList<Data> = arrayListOf()) {

    /** type is "IMAGE", "GIF" or "VIDEO"; premium 0 = free, 1 = premium; tags comma-separated. */
    class Data(
        val id: String = "",
        val image: String = "",
        var view: Int = 0,
        val premium: Int = 0,
        val type: String = "",
        val tags: String = ""
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * Fields are written in a fixed order that createFromParcel reads back in the same order,
         * so adding a field means changing both.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(image)
            dest.writeInt(view)
            dest.writeInt(premium)
            dest.writeString(type)
            dest.writeString(tags)
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            /**
             * orEmpty turns a null string read from the parcel into an empty one, matching the
             * non-null defaults.
             */
            override fun createFromParcel(source: Parcel) = Data(
                source.readString().orEmpty(), source.readString().orEmpty(), source.readInt(),
                source.readInt(), source.readString().orEmpty(), source.readString().orEmpty()
            )

            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }
    }
}
