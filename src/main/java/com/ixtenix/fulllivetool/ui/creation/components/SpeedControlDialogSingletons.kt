/*
 * Supplies the cancel and confirm button labels as RowScope lambdas, which fit a Material3
 * button's content slot; cancel is white, confirm black, both 16 sp.
 */
package com.ixtenix.fulllivetool.ui.creation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "取消", color = Color.White, fontSize = 16.sp)
}

val confirmButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "确定", color = Color.Black, fontSize = 16.sp)
}
