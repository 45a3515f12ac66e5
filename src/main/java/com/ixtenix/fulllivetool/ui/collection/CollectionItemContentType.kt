/*
 * Gives every grid cell the same content type by returning null for every index.
 */
package com.ixtenix.fulllivetool.ui.collection

import com.ixtenix.fulllivetool.ui.material.WallpaperItem

/** 内容类型（本页统一类型） */
class CollectionItemContentType(private val items: List<WallpaperItem>) {
    operator fun invoke(index: Int): Any? {
        // An index outside items throws here.
        items[index]
        return null
    }
}
