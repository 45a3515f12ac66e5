/*
 * Holds one media item's path, video length, type, shoot date, creation time and selected value,
 * and makes it Parcelable. writeToParcel and Creator.createFromParcel walk the fields in the same
 * order, so adding or reordering a field means changing both together.
 */
package com.ixtenix.fulllivetool.bean

import android.os.Parcel
import android.os.Parcelable

data class MediaBean(
    var mediaPath: String?,
    var videoLength: Int?,
    var mediaType: Int?,
    var shootDate: String?,
    var createTime:Long?,
    var selected: Int?=0
): Parcelable{

    class Creator : Parcelable.Creator<MediaBean> {
        override fun createFromParcel(parcel: Parcel): MediaBean {
            // Arguments are evaluated left to right, so each nullable field reads its Int flag and
            // then reads the value only when the flag is nonzero, mirroring writeToParcel.
            return MediaBean(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MediaBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaBean> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers are written as a presence flag (0 = null, 1 = value follows) before the value
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mediaPath)
        if (videoLength==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(videoLength!!)
        }
        if (mediaType==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(mediaType!!)
        }
        dest.writeString(shootDate)
        // createTime keeps an Int presence flag but a Long value, so createFromParcel must call
        // readLong after reading the flag.
        if (createTime==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeLong(createTime!!)
        }
        // selected defaults to 0 in the constructor, yet a null here is written as flag 0 and read
        // back as null.
        if (selected==null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            dest.writeInt(selected!!)
        }
    }

}
