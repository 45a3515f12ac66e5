/*
 * Starts a coroutine in the given scope that animates the pager to page index, returning before
 * the animation ends.
 */
package com.ixtenix.fulllivetool.ui.material

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.launch

private fun scrollToPage(
    pagerState: PagerState,
    index: Int,
    scope: kotlinx.coroutines.CoroutineScope
) {
    scope.launch {
        pagerState.animateScrollToPage(index)
    }
}
