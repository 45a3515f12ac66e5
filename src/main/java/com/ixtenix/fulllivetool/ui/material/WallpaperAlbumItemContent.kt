/*
 * Renders the album wallpaper at a given index as a WallpaperCard whose click handler is a
 * WallpaperAlbumClick built from the context, wallpapers, index and album.
 */
package com.ixtenix.fulllivetool.ui.material

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class WallpaperAlbumItemContent(
    private val items: MutableList<WallpaperItem>,
    private val context: Context,
    private val wallpapers: MutableList<WallpaperItem>,
    private val album: WallpaperAlbum
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]

        WallpaperCard(
            wallpaper = item,
            onClick = remember(context, wallpapers, index, album) {
                WallpaperAlbumClick(
                    context,
                    wallpapers,
                    index,
                    album
                )
            },
        )
    }
}
