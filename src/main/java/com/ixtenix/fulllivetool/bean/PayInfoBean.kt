/*
 * Parcels two optional lists of meal and power entries, handing each element to the item class's
 * own writeToParcel and CREATOR, with the meal list always first on both the write and read sides.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import java.util.ArrayList

data class PayInfoBean(
        var mealList: List<MealBean>? = null,
        var powerList: List<PowerBean>? = null) : android.os.Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            mealList?.let {
                // Flag 1 marks a non-null list, so an empty list writes 1 then size 0 and reads
                // back as an empty list, while null writes only a 0 and no size.
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            } ?: writeInt(0)
            powerList?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            } ?: writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : android.os.Parcelable.Creator<PayInfoBean> {
        override fun createFromParcel(parcel: android.os.Parcel): PayInfoBean {
            // Each list is stored as a presence flag, its size and then its items
            val mealList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<MealBean>(size).apply {
                    // Items are read one after another from the same parcel position, so the power
                    // list's flag is only reached once every meal item has been fully consumed.
                    repeat(size) { add(MealBean.CREATOR.createFromParcel(parcel)) }
                }
            }
            val powerList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<PowerBean>(size).apply {
                    repeat(size) { add(PowerBean.CREATOR.createFromParcel(parcel)) }
                }
            }
            return PayInfoBean(mealList, powerList)
        }

        override fun newArray(size: Int): Array<PayInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
