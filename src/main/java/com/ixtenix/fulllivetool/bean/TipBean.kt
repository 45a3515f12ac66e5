/*
 * Models a tip with text, title, content and three optional integers (status, num, duration), and
 * serialises it through an Android Parcel. The three strings are written first, then one
 * flag-and-value pair per integer in the order status, num, duration, and createFromParcel reads
 * them back in exactly that order.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class TipBean(
    var tips: String? = "",         //提示内容
    var title: String? = "",
    var content: String? = "",
    var status: Int? = 0,
    var num: Int? = 0,
    var duration: Int? = 0          //提示时长
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tips)
        dest.writeString(title)
        dest.writeString(content)
        // Each nullable Int is written as a presence flag followed by the value
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(status!!)
        }
        if (num == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(num!!)
        }
        if (duration == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(duration!!)
        }
    }

    companion object CREATOR : Parcelable.Creator<TipBean> {
        override fun createFromParcel(parcel: Parcel): TipBean {
            // Constructor defaults do not apply on this path: a string or integer that was null
            // when written comes back as null, not as empty or 0.
            return TipBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<TipBean?> {
            return arrayOfNulls(size)
        }

    }
}
