/*
 * Parcelable holder for eight optional string and integer fields, serialized by hand. Integers are
 * written as a presence flag plus value, and strings are written directly. The reader must consume
 * the fields in exactly the same sequence.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class LaunchAdsBean(
    var sec: Int?,//跳过时间
    var img: String?,//广告
    var effect: Int?,//效果
    var id: String?,//id
    var name: String?,//名称
    var jump_type: Int?,//跳转类型
    var type: Int?,//启用状态
    var url: String?,//广告
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the order sec, img, effect, id, name, jump_type, type, url, and any
     * change here needs the same change in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // If sec is null the parcel holds only 0 for it, so img is read next, and if sec is 5
            // it holds 1,5.
            if (sec == null) writeInt(0) else {
                writeInt(1)
                writeInt(sec ?: -1)
            }
            writeString(img)
            if (effect == null) writeInt(0) else {
                writeInt(1)
                writeInt(effect ?: -1)
            }
            writeString(id)
            writeString(name)
            if (jump_type == null) writeInt(0) else {
                writeInt(1)
                writeInt(jump_type ?: -1)
            }
            if (type == null) writeInt(0) else {
                writeInt(1)
                writeInt(type ?: -1)
            }
            writeString(url)
        }
    }

    companion object CREATOR : Parcelable.Creator<LaunchAdsBean> {
        override fun createFromParcel(parcel: Parcel): LaunchAdsBean {
            // Named arguments run in source order, so the order of this list decides the read
            // sequence, not the constructor's order.
            return LaunchAdsBean(
                sec = if (parcel.readInt() == 0) null else parcel.readInt(),
                img = parcel.readString(),
                effect = if (parcel.readInt() == 0) null else parcel.readInt(),
                id = parcel.readString(),
                name = parcel.readString(),
                jump_type = if (parcel.readInt() == 0) null else parcel.readInt(),
                type = if (parcel.readInt() == 0) null else parcel.readInt(),
                url = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LaunchAdsBean?> {
            return arrayOfNulls(size)
        }
    }
}
