/*
 * Describes one benefit item with an id, sort order, icon, title and description, and writes it to
 * and reads it from an Android Parcel. Both directions share the sequence id, sort flag and value,
 * picUrl, title, intro, so changing one side alone would misalign every later field.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class PowerBean(
    var id: String?,     //	权益id
    var sort: Int?,      //	排序
    var picUrl: String?, //	权益icon地址
    var title: String?,  //	权益名称
    var intro: String?   //	权益描述
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Presence flag followed by the value for the nullable sort
        if (sort == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(sort!!)
        }
        dest.writeString(picUrl)
        dest.writeString(title)
        dest.writeString(intro)
    }

    companion object CREATOR : Parcelable.Creator<PowerBean> {
        override fun createFromParcel(parcel: Parcel): PowerBean {
            // The second argument consumes the presence flag, then the sort value only when the
            // flag is non-zero. For example, flag 1 followed by 3 gives sort 3.
            return PowerBean(
                parcel.readString(), if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt()
                }, parcel.readString(), parcel.readString(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PowerBean?> {
            return arrayOfNulls(size)
        }

    }
}
