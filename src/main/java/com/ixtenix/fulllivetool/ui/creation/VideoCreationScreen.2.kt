package com.ixtenix.fulllivetool.ui.creation

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import kotlin.ranges.ClosedFloatingPointRange

private val TEXT_SECONDARY = Color(0xFF9EA2AD)

@Composable
private fun ActionButton(
    icon: Int,
    label: String,
    onClick: (() -> Unit)? = null,
) {
    // With a null onClick the column is still drawn but clickable is disabled, so it takes no taps
    // and shows no press feedback.
    Column(
        modifier =
            Modifier
                .clickable(enabled = onClick != null, onClick = { onClick?.invoke() }),
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The fixed 24dp box gives every icon the same slot, so labels line up across buttons
        // whatever the drawable's size.
        Box(
            modifier = Modifier.size(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = icon),
                contentDescription = label,
            )
        }
        Text(
            text = label,
            color = TEXT_SECONDARY,
            fontSize = 11.sp,
        )
    }
}

/**
 * Whole seconds are truncated, not rounded, and minutes never roll over into hours: 125000 ms
 * gives "2:05", 3725000 ms gives "62:05". Minutes are not zero-padded.
 */
private fun formatTime(ms: Long): String {
    val totalSeconds = ms / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%01d:%02d".format(minutes, seconds)
}

// Setters for the screen's state holders.
private fun setPlayer(
    updatePlayer: MutableState<GSYVideoPlayer?>,
    player: GSYVideoPlayer?,
) {
    updatePlayer.value = player
}

private fun setDurationValue(
    updateDuration: MutableFloatState,
    duration: Float,
) {
    updateDuration.floatValue = duration
}

private fun setPositionValue(
    updatePosition: MutableFloatState,
    position: Float,
) {
    updatePosition.floatValue = position
}

private fun setRangeValue(
    updateRange: MutableState<ClosedFloatingPointRange<Float>>,
    range: ClosedFloatingPointRange<Float>,
) {
    updateRange.value = range
}

/**
 * Both the list and its entries may be null.
 */
private fun setBitmapList(
    updateBitmapList: MutableState<List<Bitmap?>?>,
    bitmapList: List<Bitmap?>?,
) {
    updateBitmapList.value = bitmapList
}

private fun setBitmap(
    updateBitmap: MutableState<Bitmap?>,
    bitmap: Bitmap?,
) {
    updateBitmap.value = bitmap
}

private fun setFrameOffset(
    updateFrameOffset: MutableFloatState,
    offset: Float,
) {
    updateFrameOffset.floatValue = offset
}

private fun setVolumeValue(
    updateVolume: MutableFloatState,
    volume: Float,
) {
    updateVolume.floatValue = volume
}

private fun setSpeedValue(
    updateSpeed: MutableFloatState,
    speed: Float,
) {
    updateSpeed.floatValue = speed
}

private fun setScaleValue(
    updateScale: MutableFloatState,
    scale: Float,
) {
    updateScale.floatValue = scale
}

private fun setTitleText(
    updateText: MutableState<String>,
    text: String,
) {
    updateText.value = text
}

private fun setDescriptionText(
    updateDescription: MutableState<String>,
    text: String,
) {
    updateDescription.value = text
}

private fun showConfirmPopupAction() {
}
