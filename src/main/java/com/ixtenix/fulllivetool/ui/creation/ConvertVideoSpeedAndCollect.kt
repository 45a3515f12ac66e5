/*
 * Converts the trimmed part of a video to a new playback speed and feeds each result the converter
 * emits into a collector that updates the Compose state holders passed in. Because collection
 * suspends until the converter's stream ends, the call must run inside a coroutine.
 */
package com.ixtenix.fulllivetool.ui.creation

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.ixtenix.fulllivetool.utils.VideoSpeedConverter
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import kotlin.ranges.ClosedFloatingPointRange

suspend fun convertVideoSpeedAndCollect(
    context: Context,
    videoUri: String,
    tempSpeed: Float,
    trimRange: ClosedFloatingPointRange<Float>,
    videoDuration: Float,
    conversionProgress: MutableState<Int>,
    conversionMessage: MutableState<String>,
    convertedVideoUri: MutableState<String?>,
    playbackSpeed: MutableFloatState,
    effectiveVideoDuration: MutableFloatState,
    isConverting: MutableState<Boolean>,
    showSpeedDialog: MutableState<Boolean>,
    videoPlayer: MutableState<GSYVideoPlayer?>
    ) {
    // toLong drops the fraction of each bound, so a range of 1500.7 to 4200.9 is sent as 1500 and
    // 4200. The collector's trimmed duration is the unrounded float difference, 2700.2.
    VideoSpeedConverter.convertVideoSpeed(
        context = context,
        inputPath = videoUri,
        speed = tempSpeed,
        startMs = (trimRange.start).toLong(),
        endMs = (trimRange.endInclusive).toLong()
    ).collect(
        ConversionResultCollector(
            trimmedDuration = trimRange.endInclusive - trimRange.start,
            conversionProgress = conversionProgress,
            conversionMessage = conversionMessage,
            convertedVideoUri = convertedVideoUri,
            playbackSpeed = playbackSpeed,
            effectiveVideoDuration = effectiveVideoDuration,
            isConverting = isConverting,
            showSpeedDialog = showSpeedDialog,
            videoPlayer = videoPlayer
        )
    )
}
