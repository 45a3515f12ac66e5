/*
 * Holds five nullable strings describing a stored file and passes them between Android components
 * as a Parcelable. writeToParcel and createFromParcel must handle the fields in the same order,
 * since a Parcel carries no field names.
 */
package com.ixtenix.fulllivetool.bean

data class OssBean(
    var bucket: String?,
    var endpoint: String?,
    var filename: String?,

    var oss_view: String?,

    var dbFileName: String?
) : android.os.Parcelable {
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(bucket)
        parcel.writeString(endpoint)
        parcel.writeString(filename)
        parcel.writeString(oss_view)
        parcel.writeString(dbFileName)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks up a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<OssBean> {
            override fun createFromParcel(parcel: android.os.Parcel) = OssBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
            override fun newArray(size: Int) = arrayOfNulls<OssBean?>(size)
        }
    }
}
