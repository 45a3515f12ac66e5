/*
 * Builds a motion photo from a video and an optional trim range passed in the intent, and lets the
 * user save the result afterwards. onCreate reads the extras and runs the work once in a Compose
 * LaunchedEffect through MotionPhotoProcessor, driving VideoExportScreen. The effect stores the
 * output path and timestamp in activity fields, which verifyReward later reads. The save button
 * goes through requestFunAuthAndShowPopup, which calls verifyReward directly or asks the server
 * first. isProcessingState copies the composable's processing flag so the back callback, which
 * sits outside composition, can block leaving.
 */
package com.ixtenix.fulllivetool.activity

import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.ixtenix.fulllivetool.base.BaseExportActivity
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.FunAuthBean
import com.ixtenix.fulllivetool.ui.creation.VideoExportScreen
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.MotionPhotoProcessor
import com.ixtenix.fulllivetool.utils.createMotionPhoto
import com.ixtenix.fulllivetool.views.FunAuthBottomPopup
import com.lxj.xpopup.XPopup
import com.orhanobut.logger.Logger
import com.rxjava.rxlife.lifeOnMain
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.RxHttp

/**
 * 视频处理与导出页
 * 自包含的完整页面，管理自己的 isProcessingState
 */
class VideoExportActivity : BaseExportActivity() {

    /**
     * Written only by the SideEffect in setContent. It starts false, so back works until the first
     * composition has copied the composable's true value in.
     */
    private val isProcessingState = mutableStateOf(false)

    // 暂存合成好的临时路径
    private var pendingMotionPhotoPath: String? = null
    /**
     * Stays 0 until a motion photo succeeds, then holds the success time that verifyReward passes
     * to CommonUtil.scanFile.
     */
    private var pendingMotionPhotoTimestamp: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val coverUrl = intent.getStringExtra(EXTRA_COVER_URL)
        // Without a video there is nothing to process, so the activity closes, and return skips
        // setContent and the back callback.
        val videoUri = intent.getStringExtra(EXTRA_VIDEO_URI) ?: run {
            finish()
            return
        }
        // Both default to 0. Any endMs not above startMs later means "use the whole video":
        // startRemoveAudio passes 0 and 0, so the end becomes the measured duration.
        val startMs = intent.getLongExtra(EXTRA_START_MS, 0)
        val endMs = intent.getLongExtra(EXTRA_END_MS, 0)
        val isMuted = intent.getBooleanExtra(EXTRA_IS_MUTED, false)
        // Only startFromLiveRemoveAudio sets this to true, so the other launchers never delete the
        // input.
        val cleanTempFile = intent.getBooleanExtra(EXTRA_CLEAN_TEMP_FILE, false)

        // 拦截系统返回键：处理中禁止退出
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            // The callback is always enabled, so system back never uses its default path. While
            // processing, the press is swallowed.
            override fun handleOnBackPressed() {
                if (!isProcessingState.value) {
                    finish()
                }
            }
        })

        setContent {
            FullLiveToolTheme {
                var progress by remember { mutableStateOf(0) }
                // Starts true so the first frame already shows the busy state, before the effect
                // runs.
                var isProcessing by remember { mutableStateOf(true) }
                var isSuccess by remember { mutableStateOf(false) }

                // Runs after every successful composition, keeping the activity field in step with
                // the local state for the back callback.
                SideEffect {
                    isProcessingState.value = isProcessing
                }

                // 处理逻辑：在 LaunchedEffect 中执行
                LaunchedEffect(videoUri, startMs, endMs) {
                    isProcessing = true
                    
                    progress = 10

                    val processor = MotionPhotoProcessor(this@VideoExportActivity)

                    try {
                        var finalEndMs = endMs
                        // Example: startMs 5000 and endMs 3000 also take this branch, so the clip
                        // runs from 5000 ms to the end of the video.
                        if (finalEndMs <= startMs) {
                            // 未指定结束时间时，读取视频时长作为结束时间
                            finalEndMs = withContext(Dispatchers.IO) {
                                var duration = 0L
                                val retriever = android.media.MediaMetadataRetriever()
                                try {
                                    // Strings with a content or file scheme are parsed as URIs,
                                    // and anything else is taken as a filesystem path.
                                    val uri = if (videoUri.startsWith("content://") || videoUri.startsWith("file://")) {
                                        Uri.parse(videoUri)
                                    } else {
                                        Uri.fromFile(java.io.File(videoUri))
                                    }

                                    // File URIs are read by path. Other schemes go through the
                                    // context so a content resolver can open them.
                                    if (uri.scheme == "file") {
                                        retriever.setDataSource(uri.path)
                                    } else {
                                        retriever.setDataSource(this@VideoExportActivity, uri)
                                    }

                                    val durationText =
                                        retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)

                                    Logger.t("frag").i("MotionPhotoProcessor----get--video---length---success--->${durationText}")

                                    if (durationText != null) {
                                        // A missing or non-numeric value leaves 0, which fails the
                                        // check below and shows the duration error.
                                        duration = durationText.toLongOrNull() ?: 0L
                                    }
                                } catch (ex: Exception) {
                                    Logger.t("frag").i("MotionPhotoProcessor----get--video---length---error--->${ex.message}")
                                } finally {
                                    // Released in finally so the retriever is freed even when
                                    // setDataSource or extraction throws.
                                    retriever.release()
                                }
                                duration
                            }
                        }

                        // A failed lookup (0) or a video no longer than startMs ends here with an
                        // error instead of calling the processor.
                        if (finalEndMs > startMs) {
                            // A null result means the processor produced nothing and is reported
                            // as an unsupported or damaged file.
                            val result = processor.createMotionPhoto(
                                startMs,
                                finalEndMs,
                                videoUri,
                                isMuted,
                                false
                            )

                            if (result != null) {
                                // Kept for verifyReward. Saving only works after this point, since
                                // verifyReward rejects a blank path.
                                pendingMotionPhotoPath = result.filePath
                                pendingMotionPhotoTimestamp = System.currentTimeMillis()
                                progress = 100
                                isSuccess = true
                            } else {
                                showErrorPopup("抱歉，处理失败，可能是视频格式不支持或文件损坏。")
                            }
                        } else {
                            showErrorPopup("获取视频时长失败，请重试。")
                        }
                    } catch (e: Exception) {
                        // A cancelled effect (the activity is going away) is not a failure.
                        if (e is CancellationException) throw e
                        e.printStackTrace()
                        showErrorPopup("抱歉，处理失败，原因：${e.message ?: "未知错误"}。")
                    } finally {
                        // Runs on success, failure, exception or cancellation. The source file is
                        // therefore deleted even when processing failed, but kept when the activity
                        // is recreated for a configuration change, which processes it again. It is
                        // deleted as a plain file path.
                        isProcessing = false
                        // 清理实况临时文件
                        if (cleanTempFile && !isChangingConfigurations) {
                            try {
                                java.io.File(videoUri).delete()
                                Logger.t("frag").i("VideoExportActivity: cleaned temp file: $videoUri")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // Progress shows 100 on success and otherwise the current value, which stays 10
                // after a failure. The first lambda closes the page only when idle, and the second
                // starts the save flow.
                VideoExportScreen(
                    coverUrl,
                    if (isSuccess) 100 else progress,
                    isProcessing,
                    {
                        if (!isProcessing) {
                            finish()
                        }
                    },
                    {
                        requestFunAuthAndShowPopup()
                    }
                )
            }
        }
    }

    /**
     * 广告回调
     */
    override fun verifyReward() {
        // Read into a local so the null and blank check and the scan use the same value.
        val path = pendingMotionPhotoPath
        if (path.isNullOrBlank()) {
            showErrorPopup("文件未生成，请重试。")
            return
        }

        // The popup is posted with runOnUiThread, so it appears on the main thread whichever
        // thread calls the callback.
        CommonUtil.scanFile(this@VideoExportActivity, path, pendingMotionPhotoTimestamp, true, { result ->
            val message = if (result) "已保存到相册" else "保存失败"
            runOnUiThread { showErrorPopup(message) }
        })
    }

    private fun requestFunAuthAndShowPopup() {
        // A non-blank rewardTransId from the base class skips the server check and saves straight
        // away.
        if (rewardTransId.isNotBlank()) {
            verifyReward()
        } else {
            // The dialog is dismissed in both the success and the error callback, so it never
            // stays open after the request ends.
            progressDialog.show()
            val params = ParamsString("app/toolBox/funAuth")
            RxHttp.postJson(params.url)
                .addAll(params.param)
                .toObservableResponse(FunAuthBean::class.java)
                .lifeOnMain(this).subscribe({
                        progressDialog.dismiss()
                        // Status 0 means the feature is already authorised. A null or other status
                        // shows FunAuthBottomPopup instead, where choice 0 loads and shows the
                        // reward video if videoADLoader is present.
                        if (it.status != null && it.status == 0) {
                            verifyReward()
                        } else {
                            XPopup.Builder(this)
                                .asCustom(FunAuthBottomPopup(this, it) { type ->
                                    if (type == 0) {
                                        videoADLoader?.loadAndShow()
                                    }
                                })
                                .show()
                        }
                    }, { throwable ->
                        progressDialog.dismiss()
                        Logger.t("frag").i("getFunAuth error---->${throwable.message}")
                        showErrorPopup("获取配置失败，请稍后重试。")
                    })
        }
    }

    /**
     * The cancel text is empty and hidden, and there are no listeners, so the dialog has only a
     * confirm button that closes it.
     */
    private fun showErrorPopup(message: String) {
        XPopup.Builder(this)
            .asConfirm("温馨提示", message, "", "确定", null, null, true)
            .show()
    }

    /**
     * Keys shared by the launchers below and onCreate, so an extra renamed here changes on both
     * sides.
     */
    companion object {
        private const val EXTRA_COVER_URL = "extra_cover_url"
        private const val EXTRA_VIDEO_URI = "extra_video_uri"
        private const val EXTRA_START_MS = "extra_start_ms"
        private const val EXTRA_END_MS = "extra_end_ms"
        private const val EXTRA_IS_MUTED = "extra_is_muted"
        private const val EXTRA_CLEAN_TEMP_FILE = "extra_clean_temp_file"

        /**
         * 启动导出页：可指定裁剪区间与是否静音
         */
        fun start(
            context: android.content.Context,
            videoUri: String,
            startMs: Long,
            endMs: Long,
            coverUrl: String?,
            isMuted: Boolean = false,
        ) {
            // EXTRA_CLEAN_TEMP_FILE is not set, so the input video is never deleted on this path.
            val intent = android.content.Intent(context, VideoExportActivity::class.java).apply {
                putExtra(EXTRA_COVER_URL, coverUrl)
                putExtra(EXTRA_VIDEO_URI, videoUri)
                putExtra(EXTRA_START_MS, startMs)
                putExtra(EXTRA_END_MS, endMs)
                putExtra(EXTRA_IS_MUTED, isMuted)
            }
            context.startActivity(intent)
        }

        /**
         * 视频去原音（专用入口，不带裁剪参数）
         */
        fun startRemoveAudio(
            context: android.content.Context,
            videoUri: String,
        ) {
            val intent = android.content.Intent(context, VideoExportActivity::class.java).apply {
                // The video URI also serves as the cover for VideoExportScreen.
                putExtra(EXTRA_COVER_URL, videoUri)
                putExtra(EXTRA_VIDEO_URI, videoUri)
                putExtra(EXTRA_START_MS, 0L)
                putExtra(EXTRA_END_MS, 0L)
                putExtra(EXTRA_IS_MUTED, true)
                putExtra(EXTRA_CLEAN_TEMP_FILE, false)
            }
            context.startActivity(intent)
        }

        /**
         * 实况图去原音：处理结束后删除临时视频文件
         */
        internal fun startFromLiveRemoveAudio(
            context: android.content.Context,
            videoUri: String,
            coverUrl: String,
        ) {
            // Clean-up is on, so after processing ends, unless the activity is being recreated,
            // videoUri is deleted as a file path.
            val intent = android.content.Intent(context, VideoExportActivity::class.java).apply {
                putExtra(EXTRA_COVER_URL, coverUrl)
                putExtra(EXTRA_VIDEO_URI, videoUri)
                putExtra(EXTRA_START_MS, 0L)
                putExtra(EXTRA_END_MS, 0L)
                putExtra(EXTRA_IS_MUTED, true)
                putExtra(EXTRA_CLEAN_TEMP_FILE, true)
            }
            context.startActivity(intent)
        }
    }
}
