/*
 * Wraps one optional integer as a Parcelable, using a flag so that null survives the round trip.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class CollectBean(
    val collect: Int? = 0,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // Null writes a single 0, and a value such as 5 writes 1 then 5, so the reader knows
            // whether a second int follows.
            if (collect == null) writeInt(0) else {
                writeInt(1)
                writeInt(collect ?: -1)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<CollectBean> {
        override fun createFromParcel(parcel: Parcel): CollectBean {
            return CollectBean(
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CollectBean?> {
            return arrayOfNulls(size)
        }

    }

}
