/*
 * Holds a toolbox entry with a description, alias, icon link and title, and parcels the four
 * strings in that fixed order.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class ToolBoxBean(
    val desp: String? = "",
    val alias: String? = "",
    var iconUrl: String? = "",
    var title: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(desp)
        dest.writeString(alias)
        dest.writeString(iconUrl)
        dest.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<ToolBoxBean> {
        override fun createFromParcel(parcel: Parcel): ToolBoxBean {
            // Reads the strings back in the write order. A null written by writeString comes back
            // as null rather than the empty default.
            return ToolBoxBean(parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<ToolBoxBean?> {
            return arrayOfNulls(size)
        }

    }
}
