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
    private val boxWidthDelegate: MutableState<Int>,
    private val videoDurationDelegate: MutableFloatState,
    private val trimRangeDelegate: MutableState<ClosedFloatingPointRange<Float>>,
    private val leftThumbXDelegate: MutableState<Float>,
    private val dragRangeEndDelegate: MutableState<Float>,
    private val rightThumbXDelegate: MutableState<Float>,
    private val dragRangeStartDelegate: MutableState<Float>
) : PointerInputEventHandler {

    /**
     * Drag handler for the right trim thumb. Unlike the left handler, it never seeks the player.
     */
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDrag = { change, dragAmount ->
                val currentBoxWidth = boxWidthDelegate.value
                if (currentBoxWidth == 0 || videoDurationDelegate.floatValue <= 0) {
                    return@detectDragGestures
                }

                val keyframePixelPerMs = keyframeContentWidth / videoDurationDelegate.floatValue.toFloat()
                val trimDuration = minOf(300000f, videoDurationDelegate.floatValue.toFloat())
                val maxTrimDuration = minOf(1000f, trimDuration)

                val effectiveLeftLimit = dragRangeStartDelegate.value
                val effectiveRightLimit = dragRangeEndDelegate.value

                val minDistancePx = (maxTrimDuration * keyframePixelPerMs).toFloat()
                val maxDistancePx = (trimDuration * keyframePixelPerMs).toFloat()

                val minLeftX = leftThumbXDelegate.value + thumbWidthPx.toFloat() + minDistancePx

                val leftThumbLimitX = minLeftX.coerceAtMost(effectiveRightLimit)
                var newRightX = (rightThumbXDelegate.value + dragAmount.x).coerceIn(leftThumbLimitX, effectiveRightLimit)

                val newDuration = ((newRightX - (leftThumbXDelegate.value + thumbWidthPx.toFloat())) / keyframeContentWidth) * videoDurationDelegate.floatValue
                val isMovingLeftInForceMode = dragAmount.x > 0

                if (newDuration < maxTrimDuration) {
                    // Snap the right thumb to minDistancePx after the left thumb's right edge,
                    // giving the minimum selection. The stored start time is kept.
                    val targetRightX = (leftThumbXDelegate.value + thumbWidthPx.toFloat() + minDistancePx)
                        .coerceAtMost(effectiveRightLimit)
                    rightThumbXDelegate.value = targetRightX
                    val currentStartMs = trimRangeDelegate.value.start
                    trimRangeDelegate.value = currentStartMs..(currentStartMs + maxTrimDuration)
                } else if (newDuration > trimDuration) {
                    // Dragging right past the maximum span (300000 ms, or the whole video) pushes
                    // the left thumb along, so the span stays exactly at the maximum.
                    if (isMovingLeftInForceMode) {
                        val targetRightX = newRightX - thumbWidthPx.toFloat() - maxDistancePx
                        var actualRightX = newRightX
                        var actualLeftX = targetRightX

                        // Overflow past the right limit moves both thumbs back. Any overflow past
                        // the left limit then moves both forward again.
                        if (newRightX > effectiveRightLimit) {
                            val rightOverflow = newRightX - effectiveRightLimit
                            actualRightX = effectiveRightLimit
                            actualLeftX = targetRightX - rightOverflow
                        }
                        if (actualLeftX < effectiveLeftLimit) {
                            val leftOverflow = effectiveLeftLimit - actualLeftX
                            actualLeftX = effectiveLeftLimit
                            actualRightX = actualRightX + leftOverflow
                        }

                        // The start is recomputed here because the left thumb moved. The other
                        // branches keep the stored start.
                        val startMs = ((actualLeftX - effectiveLeftLimit) / keyframeContentWidth) * videoDurationDelegate.floatValue
                        val endMs = startMs + trimDuration

                        leftThumbXDelegate.value = actualLeftX
                        rightThumbXDelegate.value = actualRightX
                        trimRangeDelegate.value = startMs..endMs
                    } else {
                        // Dragging left while the span is still over the maximum snaps the right
                        // thumb to exactly the maximum span after the left thumb.
                        val targetRightX = (leftThumbXDelegate.value + thumbWidthPx.toFloat() + maxDistancePx)
                            .coerceAtMost(effectiveRightLimit)
                        rightThumbXDelegate.value = targetRightX
                        val currentStartMs = trimRangeDelegate.value.start
                        trimRangeDelegate.value = currentStartMs..(currentStartMs + trimDuration)
                    }
                } else {
                    rightThumbXDelegate.value = newRightX
                    val currentStartMs = trimRangeDelegate.value.start
                    // Span runs from the left thumb's right edge (x plus thumb width) to the right
                    // thumb's x.
                    trimRangeDelegate.value = currentStartMs..(currentStartMs + newDuration)
                }

                change.consume()
            }
        )
    }

}
