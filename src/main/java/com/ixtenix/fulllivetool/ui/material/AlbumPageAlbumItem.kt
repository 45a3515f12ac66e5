/*
 * Composes a WallpaperAlbumSection for the album at the given list index, which must be within
 * albums.
 */
package com.ixtenix.fulllivetool.ui.material

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class AlbumPageAlbumItem(
    private val albums: List<WallpaperAlbum>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        WallpaperAlbumSection(albums[index])
    }
}
