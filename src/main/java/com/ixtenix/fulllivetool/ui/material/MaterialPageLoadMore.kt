/*
 * Calls onLoadMore only when loading is wanted, more pages exist, and no load or append is
 * running.
 */
package com.ixtenix.fulllivetool.ui.material

private fun onLoadMoreIfNeeded(
    shouldLoadMore: Boolean,
    hasMore: Boolean,
    isAppending: Boolean,
    isLoading: Boolean,
    onLoadMore: () -> Unit
) {
    if (shouldLoadMore && hasMore && !isAppending && !isLoading) {
        onLoadMore()
    }
}
