/*
 * Immutable snapshot of the album detail's busy flags, loaded album and error text.
 */
package com.ixtenix.fulllivetool.ui.material

data class AlbumDetailState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val album: WallpaperAlbum? = null,
    val errorMessage: String? = null
)
