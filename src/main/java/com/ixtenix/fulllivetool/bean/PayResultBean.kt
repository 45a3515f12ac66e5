/*
 * Holds an error code, its description and an optional numeric status, parcelled for Android with
 * the two strings first and the status written as a presence flag followed by its value.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class PayResultBean(var ERR_CODE: String?,
                         var ERR_CODE_DES: String?,
                         var status: Int?) : android.os.Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(ERR_CODE)
            writeString(ERR_CODE_DES)
            status?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayResultBean> {
        override fun createFromParcel(parcel: Parcel): PayResultBean {
            return PayResultBean(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<PayResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
