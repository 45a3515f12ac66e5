/*
 * Requests the next page of collections once the grid is scrolled near its end and no load is
 * already running.
 */
package com.ixtenix.fulllivetool.ui.collection

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridLayoutInfo
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ixtenix.fulllivetool.ui.material.WallpaperItem

/** 判断末尾是否接近，进入加载更多 */
suspend fun loadMoreOnScroll(
    layoutInfo: LazyGridLayoutInfo, hasMore: MutableState<Boolean>,
    isAppending: MutableState<Boolean>, isLoading: MutableState<Boolean>,
    currentPage: MutableIntState, context: Context,
    isRefreshing: MutableState<Boolean>, errorMessage: MutableState<String?>,
    items: MutableState<List<WallpaperItem>>
) {
    // Index of the last visible cell, or null when nothing is laid out, which skips loading.
    val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index
    // With 20 items the threshold is 17, so seeing index 17, 18 or 19 triggers; with fewer than 3
    // items any visible cell does.
    val threshold = layoutInfo.totalItemsCount - 3

    if (last != null && last >= threshold) {
        // Prevents a second request while one is in flight or after the last page.
        if (hasMore.value && !isAppending.value && !isLoading.value) {
            // Asks for the page after currentPage.
            loadCollectionList(
                context, isRefreshing, isLoading, isAppending, errorMessage, items,
                currentPage, hasMore, currentPage.intValue + 1
            )
        }
    }
}
