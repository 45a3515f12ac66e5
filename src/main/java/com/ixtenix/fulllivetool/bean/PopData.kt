/*
 * Pairs a non-null id with a creation time held as a long and parcels both in that order.
 */
package com.ixtenix.fulllivetool.bean

data class PopData(
    var popId : String,
    var createTime : Long
): android.os.Parcelable{

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(popId)
        parcel.writeLong(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : android.os.Parcelable.Creator<PopData> {
        override fun createFromParcel(parcel: android.os.Parcel): PopData {
            return PopData(
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PopData?> {
            return arrayOfNulls(size)
        }
    }

}
