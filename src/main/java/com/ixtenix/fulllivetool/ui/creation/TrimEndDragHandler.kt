/*
 * Handles drags on the trim end thumb by moving the right thumb's x and updating the trim range in
 * ms, state it shares with the start handler. Each step converts pixels to time through
 * keyframeContentWidth over the video duration. The selected length stays between 1000 ms and
 * 300000 ms, both capped by the video duration. A rightward drag past the maximum slides both
 * thumbs together. In every other case only the right thumb and the range end change.
 */
package com.ixtenix.fulllivetool.ui.creation

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlin.ranges.ClosedFloatingPointRange

/**
 * 裁剪终点拖动处理器
 */
internal class TrimEndDragHandler(
    private val keyframeContentWidth: Float,
    private val thumbWidthPx: Int,
    private val boxWidthState: MutableState<Int>,
    private val videoDurationState: MutableFloatState,
    private val trimRangeState: MutableState<ClosedFloatingPointRange<Float>>,
    private val leftThumbXState: MutableState<Float>,
    private val dragRangeEndState: MutableState<Float>,
    private val rightThumbXState: MutableState<Float>,
    private val dragRangeStartState: MutableState<Float>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Per step: px per ms = keyframeContentWidth / duration, e.g. 1000 px over 60000 ms gives
        // about 0.0167, so the 1000 ms minimum is about 16.7 px. The proposed right x is clamped
        // between dragRangeEnd and the left thumb's right edge plus that minimum gap. The gap back
        // to that edge, scaled to ms, picks one of three branches.
        detectDragGestures(
            onDrag = { change, dragAmount ->
                if (boxWidthState.value == 0 || videoDurationState.floatValue <= 0) {
                    // No width or duration yet: the step is ignored, which also keeps the duration
                    // out of the divisor.
                    return@detectDragGestures
                }

                val keyframePixelPerMs = keyframeContentWidth / videoDurationState.floatValue
                val maxTrimDuration = minOf(300000f, videoDurationState.floatValue)
                val minTrimDuration = minOf(1000f, maxTrimDuration)

                val effectiveLeftLimit = dragRangeStartState.value
                val effectiveRightLimit = dragRangeEndState.value

                val minDistancePx = minTrimDuration * keyframePixelPerMs
                val maxDistancePx = maxTrimDuration * keyframePixelPerMs

                val minLeftX = leftThumbXState.value + thumbWidthPx.toFloat() + minDistancePx

                val rightThumbLimitX = minLeftX.coerceAtMost(effectiveRightLimit)
                var newRightX = (rightThumbXState.value + dragAmount.x).coerceIn(rightThumbLimitX, effectiveRightLimit)

                val newDuration = ((newRightX - (leftThumbXState.value + thumbWidthPx.toFloat())) / keyframeContentWidth) * videoDurationState.floatValue
                val isMovingRightInForceMode = dragAmount.x > 0

                if (newDuration < minTrimDuration) {
                    // Too short: the right thumb snaps to exactly the minimum gap, but not past
                    // dragRangeEnd, and the start is kept.
                    val targetRightX = (leftThumbXState.value + thumbWidthPx.toFloat() + minDistancePx)
                        .coerceAtMost(effectiveRightLimit)
                    rightThumbXState.value = targetRightX
                    val currentStartMs = trimRangeState.value.start
                    trimRangeState.value = currentStartMs..(currentStartMs + minTrimDuration)
                } else if (newDuration > maxTrimDuration) {
                    // Over the maximum while dragging right: the window slides rather than grows.
                    if (isMovingRightInForceMode) {
                        // The left thumb is placed so the gap equals maxDistancePx, e.g. right x
                        // 900, thumb 40 and a 500 px gap put it at 360.
                        val targetLeftX = newRightX - thumbWidthPx.toFloat() - maxDistancePx
                        var actualRightX = newRightX
                        var actualLeftX = targetLeftX

                        if (newRightX > effectiveRightLimit) {
                            val rightOverflow = newRightX - effectiveRightLimit
                            actualRightX = effectiveRightLimit
                            actualLeftX = targetLeftX - rightOverflow
                        }
                        // If sliding puts the left thumb before dragRangeStart, it is pinned there
                        // and the right thumb moves right by the same amount to keep the gap.
                        if (actualLeftX < effectiveLeftLimit) {
                            val leftOverflow = effectiveLeftLimit - actualLeftX
                            actualLeftX = effectiveLeftLimit
                            actualRightX = actualRightX + leftOverflow
                        }

                        // Start is the left thumb's offset from dragRangeStart in ms, e.g. 360 px
                        // over a 1000 px width of a 600000 ms video gives 216000. The end is
                        // always start plus the maximum.
                        val startMs = ((actualLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationState.floatValue
                        val endMs = startMs + maxTrimDuration

                        leftThumbXState.value = actualLeftX
                        rightThumbXState.value = actualRightX
                        trimRangeState.value = startMs..endMs
                    } else {
                        // Over the maximum without rightward movement: the gap is capped at the
                        // maximum and the start is kept.
                        val targetRightX = (leftThumbXState.value + thumbWidthPx.toFloat() + maxDistancePx)
                            .coerceAtMost(effectiveRightLimit)
                        rightThumbXState.value = targetRightX
                        val currentStartMs = trimRangeState.value.start
                        trimRangeState.value = currentStartMs..(currentStartMs + maxTrimDuration)
                    }
                } else {
                    // Within limits: only the right thumb moved, so the start is kept and the end
                    // becomes start plus the measured duration.
                    rightThumbXState.value = newRightX
                    val currentStartMs = trimRangeState.value.start
                    trimRangeState.value = currentStartMs..(currentStartMs + newDuration)
                }

                change.consume()
            }
        )
    }

}
