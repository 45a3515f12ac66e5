package com.ixtenix.fulllivetool.ui.creation

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.ixtenix.fulllivetool.utils.ConversionResult
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

import kotlinx.coroutines.flow.FlowCollector

/**
 * 转换结果收集器
 */
internal class ConversionResultCollector(
    private val trimmedDuration: Float,
    private val conversionProgressDelegate: MutableState<Int>,
    private val conversionMessageDelegate: MutableState<String>,
    private val convertedVideoUriDelegate: MutableState<String?>,
    private val playbackSpeedDelegate: MutableFloatState,
    private val effectiveVideoDurationDelegate: MutableFloatState,
    private val isConvertingDelegate: MutableState<Boolean>,
    private val showSpeedDialogDelegate: MutableState<Boolean>,
    private val videoPlayerDelegate: MutableState<GSYVideoPlayer?>
) : FlowCollector<ConversionResult> {

    /**
     * Applies conversion events to UI state. Only Success replaces the player's source.
     */
    override suspend fun emit(value: ConversionResult) {
        when (value) {
            is ConversionResult.Progress -> {
                conversionProgressDelegate.value = value.progress
                conversionMessageDelegate.value = value.message
            }
            is ConversionResult.Success -> {
                convertedVideoUriDelegate.value = value.outputPath
                // Playback length at the chosen speed. For example, 10000 ms trimmed at 2.0x plays
                // for 5000 ms.
                effectiveVideoDurationDelegate.floatValue =
                    trimmedDuration / playbackSpeedDelegate.floatValue
                isConvertingDelegate.value = false
                showSpeedDialogDelegate.value = false

                videoPlayerDelegate.value?.run {
                    // Release the old source before loading the converted file, then play it from
                    // the beginning.
                    release()
                    setUp(value.outputPath, true, "")
                    startPlayLogic()
                    seekTo(0)
                }
            }
            is ConversionResult.Error -> {
                // On failure the speed dialog stays open, unlike on success.
                conversionMessageDelegate.value = value.message
                isConvertingDelegate.value = false
            }
        }
    }

}
