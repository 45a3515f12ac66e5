/*
 * Shows a modal dialog with the selected trim length before and after the speed change, five speed
 * chips, and either cancel and confirm buttons or a progress bar. It keeps no state of its own.
 * The caller supplies the speed, the processing flag and the progress, and chip taps only report a
 * speed through onSpeedChange. The caller decides when confirming starts processing by flipping
 * isProcessing, which swaps the buttons for the progress views.
 */
package com.ixtenix.fulllivetool.ui.creation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * A chip is shown as selected only when currentSpeed equals one of these floats exactly. Any other
 * speed leaves every chip unselected.
 */
private val SPEED_OPTIONS = listOf(0.5f, 1f, 1.5f, 2f, 3f)

/**
 * 变速弹窗：选择倍速并显示选中区间变速后的时长；转换中显示进度，不显示按钮。
 */
@Composable
fun SpeedControlDialog(
    currentSpeed: Float,
    originalDuration: Float,
    trimRange: ClosedFloatingPointRange<Float>,
    onSpeedChange: (Float) -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    isProcessing: Boolean,
    processProgress: Int,
    progressText: String,
) {
    // Back presses and taps outside call onCancel even while processing, because the dismiss
    // request does not check isProcessing.
    Dialog(onDismissRequest = onCancel) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF1C1C1E))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The range is treated as milliseconds, as the /1000f conversions below show. For
            // example, 2000..8000 gives 6000.
            val selectedMs = trimRange.endInclusive - trimRange.start
            Text("变速", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            // Worked example: original 10000, range 2000..8000 and speed 2 give 原视频 10.0s，选中
            // 6.0s，变速后 3.0s. format follows the default locale.
            Text(
                "原视频 %.1fs，选中 %.1fs，变速后 %.1fs".format(
                    originalDuration / 1000f, selectedMs / 1000f, selectedMs / currentSpeed / 1000f
                ),
                color = Color(0xFF9EA2AD),
                fontSize = 12.sp
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chips stay visible while processing, but their clicks are disabled, so the
                // speed cannot change during a conversion.
                SPEED_OPTIONS.forEach { speed ->
                    val selected = speed == currentSpeed
                    // weight(1f) splits the row width equally among the five chips.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(36.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(if (selected) Color.White else Color(0xFF2C2C2E))
                            .clickable(enabled = !isProcessing) { onSpeedChange(speed) },
                        contentAlignment = Alignment.Center
                    ) {
                        // Float's string form gives labels such as 0.5x, 1.0x and 3.0x.
                        Text("${speed}x", color = if (selected) Color.Black else Color.White, fontSize = 14.sp)
                    }
                }
            }
            // While processing, the buttons are replaced by progress views, so confirm cannot be
            // pressed again. Only dismissing remains.
            if (isProcessing) {
                // processProgress is read as a percent, so 45 fills 0.45 of the bar.
                LinearProgressIndicator(
                    progress = { processProgress / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White
                )
                Text(progressText, color = Color(0xFF9EA2AD), fontSize = 12.sp)
            } else {
                // Cancel and confirm each take half of the row.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(
                        onClick = onCancel,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2C2C2E)),
                        content = cancelButtonContent
                    )
                    Button(
                        onClick = onConfirm,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White),
                        content = confirmButtonContent
                    )
                }
            }
        }
    }
}
