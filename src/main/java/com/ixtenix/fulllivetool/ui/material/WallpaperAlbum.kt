/*
 * Holds a wallpaper album (its wallpapers, three text fields and two ids) and writes it to and
 * reads it from an Android Parcel by hand. writeToParcel and Creator.createFromParcel must match
 * field for field. The order is a 0/1 marker, then the list count and each WallpaperItem, then
 * three strings and two longs, and they are read back in that same order.
 */
package com.ixtenix.fulllivetool.ui.material

import android.os.Parcel
import android.os.Parcelable

data class WallpaperAlbum(
    val wallpaperList: MutableList<WallpaperItem>? = null,
    val desp: String? = null,
    val title: String? = null,
    val issueName: String? = null,
    val id: Long = 0,
    val categoryId: Long = 0
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // A leading 0/1 tells whether the list follows
            if (wallpaperList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The count tells the reader how many items to rebuild. An empty list writes 1
                // then 0 and comes back as an empty list, not null.
                writeInt(wallpaperList.size)
                wallpaperList.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
            writeString(desp)
            writeString(title)
            writeString(issueName)
            writeLong(id)
            writeLong(categoryId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WallpaperAlbum> {
        override fun createFromParcel(parcel: Parcel): WallpaperAlbum {
            parcel.run {
                // Starts as an empty list so that items can be appended. It becomes null only when
                // the marker read below is 0.
                var wallpaperList: MutableList<WallpaperItem>? = mutableListOf()
                var desp: String? = null
                var title: String? = null
                var issueName: String? = null
                var id = 0L
                var categoryId = 0L

                if (readInt() != 0) {
                    val size = readInt()
                    repeat(size) {
                        wallpaperList!!.add(WallpaperItem.CREATOR.createFromParcel(parcel))
                    }
                } else {
                    wallpaperList = null
                }

                desp = readString()
                title = readString()
                issueName = readString()
                id = readLong()
                categoryId = readLong()

                return WallpaperAlbum(wallpaperList, desp, title, issueName, id, categoryId)
            }
        }

        override fun newArray(size: Int): Array<WallpaperAlbum?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WallpaperAlbum> = Creator()
    }
}
