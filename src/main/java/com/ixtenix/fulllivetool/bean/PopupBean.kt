/*
 * Holds one popup entry (picture, display interval, link, type, name, id) and makes it Parcelable
 * so Android components can pass it around. writeToParcel and createFromParcel must keep the same
 * field order.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class PopupBean(
    var pic: String?,
    var interval: Int = 0,
    var url: String?,
    var type: Int? = 0,
    var name: String?,
    var id: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pic)
        dest.writeInt(interval)
        dest.writeString(url)
        // Presence flag followed by the value for the nullable type
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(type!!)
        }
        dest.writeString(name)
        dest.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<PopupBean> {
        override fun createFromParcel(parcel: Parcel): PopupBean {
            // Kotlin evaluates arguments left to right, so the flag read here falls between url
            // and name, as it was written. A flag of 0 gives a null type; otherwise the next int
            // is the value.
            return PopupBean(parcel.readString(),parcel.readInt(),parcel.readString(),if (parcel.readInt() == 0){
                null
            }else{
                parcel.readInt()
            },parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<PopupBean?> {
            return arrayOfNulls(size)
        }

    }
}
