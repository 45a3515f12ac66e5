/*
 * Makes three optional integers Parcelable by hand, writing each nullable field as a presence flag
 * followed by its value.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class AdControlBean(
    var version: Int?,//当前版本
    var status: Int? = 0,//状态
    var show_jump: Int? = 0//跳过按钮
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // A null field writes only flag 0, and a set field writes flag 1 and then the value,
            // so version 3 becomes 1,3.
            if (version == null) writeInt(0) else {
                writeInt(1)
                writeInt(version ?: -1)
            }
            if (status == null) writeInt(0) else {
                writeInt(1)
                writeInt(status ?: -1)
            }
            if (show_jump == null) writeInt(0) else {
                writeInt(1)
                writeInt(show_jump ?: -1)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<AdControlBean> {
        override fun createFromParcel(parcel: Parcel): AdControlBean {
            // Named arguments are evaluated in the order written, so each flag is read just before
            // its value, in step with writeToParcel.
            return AdControlBean(
                version = if (parcel.readInt()==0) null else parcel.readInt(),
                status = if (parcel.readInt()==0) null else parcel.readInt(),
                show_jump = if (parcel.readInt()==0) null else parcel.readInt()
            )
        }


        override fun newArray(size: Int): Array<AdControlBean?> {
            return arrayOfNulls(size)
        }

    }
}
