/*
 * Holds one wallpaper's preview size and URL, album and record ids, type, resource data and
 * collect value, and writes it to and reads it from a Parcel by hand. Every nullable field except
 * previewUrl is stored as a 0/1 marker followed by its value. Creator reads the fields back in
 * exactly the order writeToParcel wrote them, so adding or moving a field needs the same change in
 * both places. WallpaperAlbum uses this CREATOR to read its list items.
 */
package com.ixtenix.fulllivetool.ui.material

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class WallpaperItem(
    val previewHeight: Int? = null,
    val previewUrl: String? = null,
    val albumId: Long? = null,
    val type: Int? = null,
    val resDatas: WallpaperResourceData? = null,
    val previewWidth: Int? = null,
    val id: Long? = null,
    var collect: Int? = 0
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // Each nullable value is preceded by a 0/1 presence marker
            if (previewHeight == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(previewHeight)
            }

            writeString(previewUrl)


            if (albumId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(albumId)
            }

            if (type == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(type)
            }

            if (resDatas == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // Writes the nested resource data straight into the same parcel. Creator reads it
                // back with the parcelize creator for WallpaperResourceData.
                resDatas.writeToParcel(this, flags)
            }

            if (previewWidth == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(previewWidth)
            }

            if (id == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(id)
            }
            if (collect == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // collect is a var, so it cannot be smart-cast after the null check, which is why
                // the !! is needed.
                writeInt(collect!!)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WallpaperItem> {
        override fun createFromParcel(parcel: Parcel): WallpaperItem {
            parcel.run {
                // Each marker is read before its value. A 0 means null and no value follows, so
                // the next readInt belongs to the next field.
                val previewHeight = if (readInt() == 0) null else readInt()
                val previewUrl = readString()
                val albumId = if (readInt() == 0) null else readLong()
                val type = if (readInt() == 0) null else readInt()
                val resDatas =
                    if (readInt() == 0) null else parcelableCreator<WallpaperResourceData>().createFromParcel(
                        parcel
                    )
                val previewWidth = if (readInt() == 0) null else readInt()
                val id = if (readInt() == 0) null else readLong()
                // A missing collect comes back as null, even though the constructor default is 0.
                val collect = if (readInt() == 0) null else readInt()
                return WallpaperItem(
                    previewHeight,
                    previewUrl,
                    albumId,
                    type,
                    resDatas,
                    previewWidth,
                    id,
                    collect
                )
            }
        }

        override fun newArray(size: Int): Array<WallpaperItem?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WallpaperItem> = Creator()
    }
}
