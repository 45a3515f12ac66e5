/*
 * Plain category record with an id, a sort value and a title.
 */
package com.ixtenix.fulllivetool.ui.material

data class WallpaperCategory constructor(
    val id: Long = 0,
    val sort: Int = 0,
    val title: String= ""
)
