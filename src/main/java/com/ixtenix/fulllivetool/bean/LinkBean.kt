/*
 * Wraps one nullable resource URL so it can travel inside Android Parcels, for example in Intent
 * extras or Bundles.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class LinkBean(var resUrl: String?) :Parcelable {
    class Creator : Parcelable.Creator<LinkBean> {
        override fun createFromParcel(parcel: Parcel): LinkBean {
            // Reads back the single string that writeToParcel wrote, so a null URL comes back as
            // null.
            return LinkBean(parcel.readString())
        }

        override fun newArray(size: Int): Array<LinkBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LinkBean> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(resUrl)
    }

}
