/*
 * Adapts a (scope, index, item) span function to the grid's (scope, index) span callback by
 * fetching the item from the held list.
 */
package com.ixtenix.fulllivetool.ui.collection

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.ixtenix.fulllivetool.ui.material.WallpaperItem

class CollectionItemSpan(
    private val span: (LazyGridItemSpanScope, Int, WallpaperItem) -> GridItemSpan,
    private val items: List<WallpaperItem>
) {
    /**
     * An index outside items throws before span runs.
     */
    operator fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope, index, items[index])
}
