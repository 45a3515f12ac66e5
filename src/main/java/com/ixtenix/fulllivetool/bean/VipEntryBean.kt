/*
 * Carries three nullable strings across Android Parcel boundaries. writeToParcel and the nested
 * Creator must agree on field order, since a parcel stores values by position, not by name.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class VipEntryBean(
    var btnText: String?,
    var intro: String?,
    var title: String?
) : Parcelable {

    /**
     * Writes btnText, intro and title in that order; createFromParcel reads them back by position
     * into the constructor, so reordering either side swaps the fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(btnText)
        dest.writeString(intro)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VipEntryBean> {
        override fun createFromParcel(parcel: Parcel): VipEntryBean {
            return VipEntryBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VipEntryBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipEntryBean> = Creator()
    }
}
