/*
 * Applies each conversion result from a flow to Compose state. Progress results update the
 * progress value and message. Success stores the output path, sets the effective duration from the
 * trimmed length and playback speed, clears the converting and speed-dialog flags and restarts the
 * player on the new file. An error sets the message and clears the converting flag.
 */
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
    private val conversionProgress: MutableState<Int>,
    private val conversionMessage: MutableState<String>,
    private val convertedVideoUri: MutableState<String?>,
    private val playbackSpeed: MutableFloatState,
    private val effectiveVideoDuration: MutableFloatState,
    private val isConverting: MutableState<Boolean>,
    private val showSpeedDialog: MutableState<Boolean>,
    private val videoPlayer: MutableState<GSYVideoPlayer?>
) : FlowCollector<ConversionResult> {

    override suspend fun emit(value: ConversionResult) {
        when (value) {
            is ConversionResult.Progress -> {
                conversionProgress.value = value.progress
                conversionMessage.value = value.message
            }
            is ConversionResult.Success -> {
                convertedVideoUri.value = value.outputPath
                // Divides by the current speed, e.g. a trimmed length of 10000 at speed 2.0 gives
                // 5000.
                effectiveVideoDuration.floatValue =
                    trimmedDuration / playbackSpeed.floatValue
                isConverting.value = false
                showSpeedDialog.value = false

                // Runs only if a player exists: the previous source is released before the output
                // is set up, played and rewound to 0.
                videoPlayer.value?.run {
                    release()
                    setUp(value.outputPath, true, "")
                    startPlayLogic()
                    seekTo(0)
                }
            }
            is ConversionResult.Error -> {
                // Progress keeps its last value on error.
                conversionMessage.value = value.message
                isConverting.value = false
            }
        }
    }

}
