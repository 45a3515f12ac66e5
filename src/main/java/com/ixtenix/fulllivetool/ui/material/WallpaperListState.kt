/*
 * Screen state for a paged album list; by default the flags are idle, pageNo is one, albums is
 * empty and hasMore is false.
 */
package com.ixtenix.fulllivetool.ui.material

data class WallpaperListState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isAppending: Boolean = false,
    val albums: List<WallpaperAlbum> = emptyList(),
    val pageNo: Int = 1,
    val hasMore: Boolean = false,
    val errorMessage: String? = null
)
