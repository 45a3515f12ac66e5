package com.ixtenix.fulllivetool.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.VideoView

/** 预览处理后的视频（循环播放），点外部关闭。 */
object VideoPreviewDialog {
    fun showDialog(context: Context, path: String) {
        val video = VideoView(context)
        video.setVideoPath(path)
        video.setOnPreparedListener { it.isLooping = true; video.start() }
        Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(video)
            setOnDismissListener { video.stopPlayback() }
            show()
        }
    }
}
