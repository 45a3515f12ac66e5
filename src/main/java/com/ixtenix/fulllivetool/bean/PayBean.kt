/*
 * Carries seven nullable strings for a payment request and parcels them for Android. Fields are
 * written and read back strictly in constructor order, so adding or reordering a field means
 * changing writeToParcel and createFromParcel together.
 */
package com.ixtenix.fulllivetool.bean

data class PayBean(
    var appId: String?,
    var paySign: String?,
    var partnerId: String?,
    var prepayId: String?,
    var nonceStr: String?,
    var timeStamp: String?,
    var packageStr: String?
) : android.os.Parcelable {
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeString(paySign)
        parcel.writeString(partnerId)
        parcel.writeString(prepayId)
        parcel.writeString(nonceStr)
        parcel.writeString(timeStamp)
        parcel.writeString(packageStr)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion object CREATOR gives the class the static CREATOR field Android looks
     * for, so no JvmField is needed here.
     */
    companion object CREATOR : android.os.Parcelable.Creator<PayBean> {
        override fun createFromParcel(parcel: android.os.Parcel): PayBean {
            return PayBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<PayBean?> {
            return arrayOfNulls(size)
        }
    }
}
