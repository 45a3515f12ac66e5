/*
 * Turns an (index, item) key function into an index-only grid key lookup over the item list.
 */
package com.ixtenix.fulllivetool.ui.collection

import com.ixtenix.fulllivetool.ui.material.WallpaperItem

class CollectionItemKey(private val key: (Int, WallpaperItem) -> Any, private val items: List<WallpaperItem>) {
    operator fun invoke(index: Int): Any = key(index, items[index])
}
