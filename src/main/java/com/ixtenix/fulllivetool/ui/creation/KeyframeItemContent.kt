/*
 * Draws one keyframe thumbnail in a lazy list, looked up by index, at the shared item width and a
 * fixed height.
 */
package com.ixtenix.fulllivetool.ui.creation

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private class KeyframeItemContent(
    val items: List<Bitmap>,
    val keyframeItemWidthDp: Dp
){
     @Composable
     fun LazyItemScope.KeyframeItem(index: Int) {
        // Each composition converts the bitmap again. Crop scales it to fill the 56dp-high box and
        // trims what overflows.
        Image(
            bitmap = items[index].asImageBitmap(),
            contentDescription = null,
            modifier = Modifier
                .width(keyframeItemWidthDp)
                .height(56.dp),
            contentScale = ContentScale.Crop
        )
    }
}
