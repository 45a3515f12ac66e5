/*
 * Draws one tab of a lazy tab bar, marked selected when its index equals selectedIndex, with its
 * measured width written into tabWidths under that index and clicks reporting the index to
 * onTabSelected.
 */
package com.ixtenix.fulllivetool.ui.material

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned

class TabBarItemContent(
    private val categories: List<String>,
    private val selectedIndex: Int,
    private val enabled: Boolean,
    private val onTabSelected: (Int) -> Unit,
    private val tabWidths: SnapshotStateMap<Int, Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        TabItem(
            text = categories[index],
            selected = selectedIndex == index,
            enabled = enabled,
            modifier = Modifier.onGloballyPositioned(remember(index) {
                TabWidthMeasurer(tabWidths, index)
            }),
            onClick = remember(onTabSelected, index) {
                TabSelectAction(onTabSelected, index)
            }
        )
    }
}
