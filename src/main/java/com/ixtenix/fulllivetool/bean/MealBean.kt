/*
 * Carries the fields of one MealBean and makes them Parcelable. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order: sort, label, selection,
 * price, intro, name, id, duration. Strings are written as they are, and each nullable Int takes
 * two slots, so reordering or adding a field means changing both methods together.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class MealBean(
    var sort: Int?,
    var label: String?,
    var selection: Int?,
    var price: String?,
    var intro: String?,
    var name: String?,
    var id: String?,
    var duration: Int?=0
): Parcelable {
    class Creator : Parcelable.Creator<MealBean> {
        override fun createFromParcel(parcel: Parcel): MealBean {
            // Each nullable Int reads its flag first and then reads the value only when the flag
            // is nonzero; Kotlin evaluates arguments left to right, so this order matches
            // writeToParcel.
            return MealBean(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                )
        }

        override fun newArray(size: Int): Array<MealBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MealBean> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers are written as a presence flag (0 = null, 1 = value follows) before the value
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, sort = 3 writes 1 and then 3, while sort = null writes only 0.
        if (sort==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(sort!!)
        }
        dest.writeString(label)
        if (selection==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(selection!!)
        }
        dest.writeString(price)
        dest.writeString(intro)
        dest.writeString(name)
        dest.writeString(id)
        // A null duration comes back as null rather than the constructor default of 0, because
        // createFromParcel passes null explicitly.
        if (duration==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(duration!!)
        }
    }
}
