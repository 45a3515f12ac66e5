/*
 * Layout callback that stores a tab's width in pixels under its index, with each layout pass
 * overwriting the earlier value.
 */
package com.ixtenix.fulllivetool.ui.material

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates

class TabWidthMeasurer(
    private val tabWidths: SnapshotStateMap<Int, Int>,
    private val index: Int
) : (LayoutCoordinates) -> Unit {
    override fun invoke(layout: LayoutCoordinates) {
        tabWidths[index] = layout.size.width
    }
}
