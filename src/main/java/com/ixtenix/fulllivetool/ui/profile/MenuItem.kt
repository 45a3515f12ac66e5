/*
 * Holds a profile menu entry's title, icon and click action, which defaults to doing nothing.
 */
package com.ixtenix.fulllivetool.ui.profile

import androidx.compose.ui.graphics.vector.ImageVector

internal data class MenuItem(
    val title: String,
    val icon: ImageVector,
    val onClick: () -> Unit = {}
)
