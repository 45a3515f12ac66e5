/*
 * Handles drags on the trim start thumb, mirroring the end handler with the same 1000 ms minimum
 * and 300000 ms maximum. It moves the left thumb's x and derives the trim start from that thumb's
 * offset from dragRangeStart. After each step it seeks the player, if one exists, to the new start
 * so the preview follows the handle. A leftward drag past the maximum slides both thumbs together,
 * and other cases keep the right thumb fixed. Unlike the end handler, every branch recomputes the
 * start from pixels rather than keeping the previous start.
 */
package com.ixtenix.fulllivetool.ui.creation

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import kotlin.ranges.ClosedFloatingPointRange

/**
 * 裁剪起点拖动处理器
 */
internal class TrimStartDragHandler(
    private val keyframeContentWidth: Float,
    private val thumbWidthPx: Int,
    private val boxWidthState: MutableState<Int>,
    private val videoDurationState: MutableFloatState,
    private val trimRangeState: MutableState<ClosedFloatingPointRange<Float>>,
    private val rightThumbXState: MutableState<Float>,
    private val dragRangeStartState: MutableState<Float>,
    private val leftThumbXState: MutableState<Float>,
    private val videoPlayerState: MutableState<GSYVideoPlayer?>,
    private val dragRangeEndState: MutableState<Float>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Per step, the new left x is clamped between dragRangeStart and the right thumb's x minus
        // the thumb width and the minimum gap, that limit never going below dragRangeStart. The
        // gap to the right thumb's left edge, scaled to ms, picks a branch. E.g. right x 800,
        // thumb 40, width 1000 and duration 60000 with left x 260 give (800-40-260)/1000*60000 =
        // 30000 ms.
        detectDragGestures(
            onDrag = { change, dragAmount ->
                if (boxWidthState.value == 0 || videoDurationState.floatValue <= 0) {
                    // Without a width or duration the step is ignored, which also keeps the
                    // duration out of the px-per-ms divisor.
                    return@detectDragGestures
                }

                val keyframePixelPerMs = keyframeContentWidth / videoDurationState.floatValue
                val maxTrimDuration = minOf(300000f, videoDurationState.floatValue)
                val minTrimDuration = minOf(1000f, maxTrimDuration)

                val effectiveLeftLimit = dragRangeStartState.value
                val effectiveRightLimit = dragRangeEndState.value

                val minDistancePx = minTrimDuration * keyframePixelPerMs
                val maxDistancePx = maxTrimDuration * keyframePixelPerMs

                val minRightX = rightThumbXState.value - thumbWidthPx.toFloat() - minDistancePx

                val leftThumbLimitX = minRightX.coerceAtLeast(effectiveLeftLimit)
                var newLeftX = (leftThumbXState.value + dragAmount.x).coerceIn(effectiveLeftLimit, leftThumbLimitX)

                val newDuration = ((rightThumbXState.value - thumbWidthPx.toFloat() - newLeftX) / keyframeContentWidth) * videoDurationState.floatValue

                val isMovingLeftInForceMode = dragAmount.x < 0

                if (newDuration < minTrimDuration) {
                    // Too short: the left thumb sits exactly the minimum gap before the right
                    // thumb, or at dragRangeStart if that is further right.
                    val targetLeftX = (rightThumbXState.value - thumbWidthPx.toFloat() - minDistancePx)
                        .coerceAtLeast(effectiveLeftLimit)
                    // The pixel offset from dragRangeStart becomes ms, e.g. 500 px of a 1000 px
                    // width over 60000 ms gives 30000.
                    val targetStartMs = ((targetLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationState.floatValue

                    leftThumbXState.value = targetLeftX
                    trimRangeState.value = targetStartMs..(targetStartMs + minTrimDuration)

                    // seekTo takes a Long, so fractional ms are dropped.
                    videoPlayerState.value?.seekTo(targetStartMs.toLong())
                } else if (newDuration > maxTrimDuration) {
                    // Over the maximum while dragging left: the right thumb follows so the window
                    // keeps the maximum length.
                    if (isMovingLeftInForceMode) {
                        val targetRightX = newLeftX + thumbWidthPx.toFloat() + maxDistancePx
                        var actualLeftX = newLeftX
                        var actualRightX = targetRightX

                        if (newLeftX < effectiveLeftLimit) {
                            val leftOverflow = effectiveLeftLimit - newLeftX
                            actualLeftX = effectiveLeftLimit
                            actualRightX = targetRightX + leftOverflow
                        }
                        // If the right thumb would pass dragRangeEnd, it is pinned there and the
                        // left thumb moves left by the same overflow to keep the gap.
                        if (actualRightX > effectiveRightLimit) {
                            val rightOverflow = actualRightX - effectiveRightLimit
                            actualRightX = effectiveRightLimit
                            actualLeftX = actualLeftX - rightOverflow
                        }

                        // The range is rebuilt from the final left position, and the end is always
                        // start plus the maximum.
                        val adjustedStartMs = ((actualLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationState.floatValue
                        val adjustedEndMs = adjustedStartMs + maxTrimDuration

                        leftThumbXState.value = actualLeftX
                        rightThumbXState.value = actualRightX
                        trimRangeState.value = adjustedStartMs..adjustedEndMs

                        videoPlayerState.value?.seekTo(adjustedStartMs.toLong())
                    } else {
                        // Over the maximum without leftward movement: the left thumb is set the
                        // maximum gap before the right thumb, but not before dragRangeStart.
                        val targetLeftX = (rightThumbXState.value - thumbWidthPx.toFloat() - maxDistancePx)
                            .coerceAtLeast(effectiveLeftLimit)
                        val targetStartMs = ((targetLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationState.floatValue

                        leftThumbXState.value = targetLeftX
                        trimRangeState.value = targetStartMs..(targetStartMs + maxTrimDuration)

                        videoPlayerState.value?.seekTo(targetStartMs.toLong())
                    }
                } else {
                    // Within limits: the clamped position is taken, and the end becomes start plus
                    // the measured gap, so it stays at the right thumb.
                    leftThumbXState.value = newLeftX
                    val startMs = ((newLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationState.floatValue
                    trimRangeState.value = startMs..(startMs + newDuration)

                    // Seeking on every step keeps the shown frame at the trim start while
                    // dragging.
                    videoPlayerState.value?.seekTo(startMs.toLong())
                }

                change.consume()
            }
        )
    }

}
