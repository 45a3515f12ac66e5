/*
 * Strips the audio track from a video file path, shows progress on VideoExportScreen, and then
 * lets the user save the result. onCreate sets the content first, then starts
 * FileUtil.removeVideoAudio into a cache path. The callback writes outputPath, which is Compose
 * state, so the screen recomposes from processing to ready. isSaving is also state and is flipped
 * through videoSaveHandler's callback.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.ui.creation.VideoExportScreen
import com.ixtenix.fulllivetool.utils.FileCommonUtil
import com.ixtenix.fulllivetool.utils.FileUtil
import com.ixtenix.fulllivetool.ui.creation.videoSaveHandler
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme

/** 视频消除声音：去掉音轨后，点击保存到相册 */
class VideoRemoveAudioActivity : ComponentActivity() {

    // 去掉音轨后的文件，处理完成前为 null
    private var outputPath by mutableStateOf<String?>(null)
    private var isSaving by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH) ?: run {
            finish()
            return
        }
        setContent {
            FullLiveToolTheme {
                val path = outputPath
                VideoExportScreen(
                    coverUrl = videoPath,
                    progress = if (path != null) 100 else 10,
                    isProcessing = path == null,
                    onBack = { finish() },
                    onSaveAlbum = { if (path != null) videoSaveHandler(this, path, isSaving, false) { isSaving = it } }
                )
            }
        }
        val path = FileCommonUtil.getPromptCacheVideoPath(this).absolutePath
        FileUtil.removeVideoAudio(videoPath, path, object : FileUtil.OnRemoveAudioResultListener {
            override fun onResult(result: Boolean) {
                if (result) {
                    outputPath = path
                } else {
                    // On failure the user sees a toast and the activity closes while outputPath is
                    // still null.
                    toast("去除音频失败")
                    finish()
                }
            }
        })
    }

    companion object {
        private const val EXTRA_VIDEO_PATH = "extra_video_path"

        fun start(context: Context, videoPath: String) {
            context.startActivity(Intent(context, VideoRemoveAudioActivity::class.java).putExtra(EXTRA_VIDEO_PATH, videoPath))
        }
    }
}
