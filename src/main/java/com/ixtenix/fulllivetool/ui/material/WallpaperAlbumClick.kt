/*
 * Click handler for a wallpaper in an album: when Preferences reports scan mode it only shows a
 * toast, otherwise it opens WallpaperDetailActivity on the album's wallpapers, starting at index.
 */
package com.ixtenix.fulllivetool.ui.material

import android.content.Context

import com.ixtenix.fulllivetool.activity.WallpaperDetailActivity
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.utils.Preferences

class WallpaperAlbumClick(
    private val context: Context,
    private val wallpapers: List<WallpaperItem>,
    private val index: Int,
    private val album: WallpaperAlbum
) : () -> Unit {
    override fun invoke() {
        if (Preferences.isScanMode(context)) {
            context.toast("浏览模式，不能使用哦！")
        } else {
            // A null album title reaches the detail screen as an empty string.
            WallpaperDetailActivity.start(
                context = context,
                items = wallpapers,
                initialIndex = index,
                albumTitle = album.title.orEmpty()
            )
        }
    }
}
