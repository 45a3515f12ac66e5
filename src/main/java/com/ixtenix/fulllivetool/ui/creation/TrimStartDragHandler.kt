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
    private val boxWidthDelegate: MutableState<Int>,
    private val videoDurationDelegate: MutableFloatState,
    private val trimRangeDelegate: MutableState<ClosedFloatingPointRange<Float>>,
    private val rightThumbXDelegate: MutableState<Float>,
    private val dragRangeStartDelegate: MutableState<Float>,
    private val leftThumbXDelegate: MutableState<Float>,
    private val videoPlayerDelegate: MutableState<GSYVideoPlayer?>,
    private val dragRangeEndDelegate: MutableState<Float>
) : PointerInputEventHandler {

    /**
     * Drag handler for the left trim thumb. Thumb x values are pixels and the trim range is in
     * milliseconds.
     */
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDrag = { change, dragAmount ->
                val currentBoxWidth = boxWidthDelegate.value
                if (currentBoxWidth == 0 || videoDurationDelegate.floatValue <= 0) {
                    // Without a layout width or a known duration there is nothing to map. Skipping
                    // here also avoids dividing by a zero duration below.
                    return@detectDragGestures
                }

                val keyframePixelPerMs = keyframeContentWidth / videoDurationDelegate.floatValue.toFloat()
                val trimDuration = minOf(300000f, videoDurationDelegate.floatValue.toFloat())
                val maxTrimDuration = minOf(1000f, trimDuration)

                val effectiveLeftLimit = dragRangeStartDelegate.value
                val effectiveRightLimit = dragRangeEndDelegate.value

                val minDistancePx = (maxTrimDuration * keyframePixelPerMs).toFloat()
                val maxDistancePx = (trimDuration * keyframePixelPerMs).toFloat()

                val minRightX = rightThumbXDelegate.value - thumbWidthPx.toFloat() - minDistancePx

                val leftThumbLimitX = minRightX.coerceAtLeast(effectiveLeftLimit)
                var newLeftX = (leftThumbXDelegate.value + dragAmount.x).coerceIn(effectiveLeftLimit, leftThumbLimitX)

                val newEndMs = ((rightThumbXDelegate.value - thumbWidthPx.toFloat() - newLeftX) / keyframeContentWidth) * videoDurationDelegate.floatValue
                val newDuration = newEndMs

                val isMovingRightInForceMode = dragAmount.x < 0

                if (newDuration < maxTrimDuration) {
                    // Snap the left thumb to exactly minDistancePx before the right thumb. The
                    // selection then has the minimum length: 1000 ms, or the whole video if it is
                    // shorter.
                    val targetLeftX = (rightThumbXDelegate.value - thumbWidthPx.toFloat() - minDistancePx)
                        .coerceAtLeast(effectiveLeftLimit)
                    // Start time is the thumb's offset from the drag range start, scaled to ms.
                    // With 6000 px for 600000 ms, an offset of 1500 px gives 150000 ms.
                    val targetStartMs = ((targetLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationDelegate.floatValue

                    leftThumbXDelegate.value = targetLeftX
                    trimRangeDelegate.value = targetStartMs..(targetStartMs + maxTrimDuration)

                    // Seek so the preview shows the new start frame. Fractional milliseconds are
                    // truncated.
                    videoPlayerDelegate.value?.seekTo(targetStartMs.toLong())
                } else if (newDuration > trimDuration) {
                    // Dragging left past the maximum span (300000 ms, or the whole video) pulls
                    // the right thumb along, so the span stays exactly at the maximum.
                    if (isMovingRightInForceMode) {
                        val targetRightX = newLeftX + thumbWidthPx.toFloat() + maxDistancePx
                        var actualLeftX = newLeftX
                        var actualRightX = targetRightX

                        // Overflow past one limit shifts the other thumb, so both thumbs stay
                        // inside the drag range.
                        if (newLeftX < effectiveLeftLimit) {
                            val leftOverflow = effectiveLeftLimit - newLeftX
                            actualLeftX = effectiveLeftLimit
                            actualRightX = targetRightX + leftOverflow
                        }
                        if (actualRightX > effectiveRightLimit) {
                            val rightOverflow = actualRightX - effectiveRightLimit
                            actualRightX = effectiveRightLimit
                            actualLeftX = actualLeftX - rightOverflow
                        }

                        val adjustedStartMs = ((actualLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationDelegate.floatValue
                        val adjustedEndMs = adjustedStartMs + trimDuration

                        leftThumbXDelegate.value = actualLeftX
                        rightThumbXDelegate.value = actualRightX
                        trimRangeDelegate.value = adjustedStartMs..adjustedEndMs

                        videoPlayerDelegate.value?.seekTo(adjustedStartMs.toLong())
                    } else {
                        // Dragging right while the span is still over the maximum snaps the left
                        // thumb to exactly the maximum span.
                        val targetLeftX = (rightThumbXDelegate.value - thumbWidthPx.toFloat() - maxDistancePx)
                            .coerceAtLeast(effectiveLeftLimit)
                        val targetStartMs = ((targetLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationDelegate.floatValue

                        leftThumbXDelegate.value = targetLeftX
                        trimRangeDelegate.value = targetStartMs..(targetStartMs + trimDuration)

                        videoPlayerDelegate.value?.seekTo(targetStartMs.toLong())
                    }
                } else {
                    // Within limits, the left thumb follows the finger.
                    leftThumbXDelegate.value = newLeftX
                    val startMs = ((newLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationDelegate.floatValue
                    trimRangeDelegate.value = startMs..(startMs + newDuration)

                    videoPlayerDelegate.value?.seekTo(startMs.toLong())
                }

                change.consume()
            }
        )
    }

}
