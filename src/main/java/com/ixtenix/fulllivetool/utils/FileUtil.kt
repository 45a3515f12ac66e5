package com.ixtenix.fulllivetool.utils

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object FileUtil {

    interface OnRemoveAudioResultListener {
        fun onResult(result: Boolean)
    }

    /** 去掉视频的声音（画面原样复制）写到 outputPath，主线程回调 */
    @JvmStatic
    fun removeVideoAudio(inputPath: String?, outputPath: String, listener: OnRemoveAudioResultListener) {
        MainScope().launch {
            val cmd = arrayOf<String?>("ffmpeg", "-y", "-i", inputPath, "-map", "0:v", "-c", "copy", "-an", outputPath)
            listener.onResult(!inputPath.isNullOrBlank() && CommonUtil.runFFmpeg(cmd, outputPath))
        }
    }
}
