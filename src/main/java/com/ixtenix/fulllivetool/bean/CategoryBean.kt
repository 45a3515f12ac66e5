/*
 * Parcelable holder of two strings and an optional integer, written and read back in the same
 * field order.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class CategoryBean(
    var id: String? = "",
    var title: String? = "",
    var sort: Int? = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // Parcel accepts null strings, so a null id or title comes back as null, not as the
            // empty default.
            writeString(id)
            writeString(title)
            if (sort == null) writeInt(0) else {
                writeInt(1)
                writeInt(sort ?: -1)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<CategoryBean> {
        override fun createFromParcel(parcel: Parcel): CategoryBean {
            // Arguments are positional, so reordering them would put the reads out of step with
            // the writes.
            return CategoryBean(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CategoryBean?> {
            return arrayOfNulls(size)
        }
    }
}
