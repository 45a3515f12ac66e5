/*
 * Carries one page of wallpaper albums plus paging counters; every field is nullable, and list
 * defaults to empty.
 */
package com.ixtenix.fulllivetool.ui.material

data class WallpaperListResponse(
    val list: List<WallpaperAlbum>? = emptyList(),
    val totalRow: Int? = null,
    val pageNumber: Int? = null,
    val pageSize: Int? = null,
    val totalPage: Int? = null,
    val firstPage: Boolean? = null,
    val lastPage: Boolean? = null
)
