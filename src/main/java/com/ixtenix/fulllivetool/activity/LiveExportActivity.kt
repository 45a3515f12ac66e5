/*
 * Extracts the video embedded in a motion photo given by URI and, depending on the mode extra,
 * either keeps it for saving to the album or hands its path to GifExportActivity or
 * VideoExportActivity and closes. Extraction runs once in a LaunchedEffect on the IO dispatcher.
 * The composable's processing flag is mirrored into isProcessingState, so the back handler outside
 * composition can block exits while work is running. In video mode the file is stored in
 * pendingVideoFile. The save button then goes through requestFunAuthAndShowPopup, which reaches
 * verifyReward either directly or through an ad popup, so verifyReward depends on extraction
 * having run first.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope

import com.ixtenix.fulllivetool.base.BaseExportActivity
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.FunAuthBean
import com.ixtenix.fulllivetool.ui.creation.VideoExportScreen
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.MotionPhotoProcessor
import com.ixtenix.fulllivetool.utils.extractVideoFromMotionPhoto
import com.ixtenix.fulllivetool.views.FunAuthBottomPopup
import com.lxj.xpopup.XPopup
import com.rxjava.rxlife.lifeOnMain

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import rxhttp.RxHttp

/**
 * 实况照片导出 Activity
 *
 * 通过 Intent extra 区分三种模式：
 *   extra_export_mode = "video"   → 提取视频，激励验证后保存到相册
 *   extra_export_mode = "gif"     → 提取视频后打开 GifExportActivity
 *   extra_export_mode = "remove_audio" → 提取视频后进入视频去音频流程
 *
 * 激励验证成功后，视频模式保存到相册并弹出结果，GIF 模式已在处理完成后跳转，
 * 无需在激励后再处理。
 */
class LiveExportActivity : BaseExportActivity() {

    /**
     * Each start helper puts the photo URI and exactly one mode under these keys; onCreate reads
     * them back with the same constants.
     */
    companion object {
        private const val EXTRA_LIVE_URI = "extra_live_uri"
        private const val EXTRA_EXPORT_MODE = "extra_export_mode"

        private const val MODE_VIDEO = "video"
        private const val MODE_GIF = "gif"
        private const val MODE_REMOVE_AUDIO = "remove_audio"

        fun start(context: Context, livePhotoUri: String) {
            context.startActivity(Intent(context, LiveExportActivity::class.java).apply {
                putExtra(EXTRA_LIVE_URI, livePhotoUri)
                putExtra(EXTRA_EXPORT_MODE, MODE_VIDEO)
            })
        }

        fun startForGif(context: Context, livePhotoUri: String) {
            context.startActivity(Intent(context, LiveExportActivity::class.java).apply {
                putExtra(EXTRA_LIVE_URI, livePhotoUri)
                putExtra(EXTRA_EXPORT_MODE, MODE_GIF)
            })
        }

        fun startRemoveAudio(context: Context, livePhotoUri: String) {
            context.startActivity(Intent(context, LiveExportActivity::class.java).apply {
                putExtra(EXTRA_LIVE_URI, livePhotoUri)
                putExtra(EXTRA_EXPORT_MODE, MODE_REMOVE_AUDIO)
            })
        }
    }

    /**
     * Set only in video mode after a successful extraction and read by verifyReward; stays null if
     * extraction failed, which makes verifyReward show an error instead of saving.
     */
    private var pendingVideoFile: File? = null
    private var pendingVideoTimestamp: Long = 0L

    /**
     * Activity-level copy of the composable's isProcessing, needed because the back callback lives
     * outside composition and cannot read remembered state.
     */
    private val isProcessingState = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val livePhotoUri = intent.getStringExtra(EXTRA_LIVE_URI)
        // Without a URI there is nothing to extract, so the activity closes before any content is
        // set.
        if (livePhotoUri == null) {
            finish()
            return
        }
        // A missing mode defaults to video; any other string matches none of the three branches
        // below.
        val exportMode = intent.getStringExtra(EXTRA_EXPORT_MODE) ?: MODE_VIDEO

        // The callback is always enabled, so every back press lands here and is swallowed while
        // processing is true.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!isProcessingState.value) finish()
            }
        })

        setContent {
            FullLiveToolTheme {
                // isProcessing starts true so the first frame already shows work in progress and
                // back is blocked before the effect starts.
                var progress by remember { mutableStateOf(0) }
                var isProcessing by remember { mutableStateOf(true) }
                var isSuccess by remember { mutableStateOf(false) }

                // SideEffect runs after each committed composition, so the activity-level flag
                // always trails the latest composed value.
                SideEffect { isProcessingState.value = isProcessing }
                // Both keys come from the intent and never change, so this runs once per entry
                // into composition; leaving composition cancels it, which is why cancellation is
                // rethrown in each branch.
                LaunchedEffect(livePhotoUri, exportMode) {
                    isProcessing = true
                    progress = 10
                    when (exportMode) {
                        // ── 视频模式：提取视频后等待激励 ──
                        MODE_VIDEO -> {
                            // Called before extraction, so the count happens whether or not
                            // extraction succeeds.
                            CommonHttpUtil.countFunLiveToVideo()
                            val processor = MotionPhotoProcessor(this@LiveExportActivity)
                            try {
                                val videoFile = withContext(Dispatchers.IO) {
                                    processor.extractVideoFromMotionPhoto(livePhotoUri)
                                }
                                if (videoFile != null) {
                                    progress = 70
                                    // No suspension separates these writes, so the screen only
                                    // observes the final 100, and isSuccess then pins it there.
                                    pendingVideoFile = videoFile
                                    pendingVideoTimestamp = System.currentTimeMillis()
                                    progress = 100
                                    // 激励验证由底部 funAuth 流程处理
                                    isSuccess = true
                                } else {
                                    showErrorPopup("导出失败，请更换实况图片重试。")
                                }
                            } catch (e: Exception) {
                                // Rethrowing lets coroutine cancellation finish instead of
                                // surfacing as an error popup; other exceptions show their
                                // message, or a fallback text when the message is null.
                                if (e is CancellationException) throw e
                                e.printStackTrace()
                                showErrorPopup("抱歉，导出失败，原因：${e.message ?: "未知错误"}。")
                            } finally {
                                // Runs on success, failure and cancellation alike, re-enabling
                                // back navigation in every case.
                                isProcessing = false
                            }
                        }

                        // ── GIF 模式：提取视频后跳转 GifExportActivity ──
                        MODE_GIF -> {
                            val processor = MotionPhotoProcessor(this@LiveExportActivity)
                            var videoFile: File? = null
                            try {
                                videoFile = withContext(Dispatchers.IO) {
                                    processor.extractVideoFromMotionPhoto(livePhotoUri)
                                }
                                if (videoFile != null) {
                                    progress = 50
                                    // The extracted file's path is passed on and this screen
                                    // finishes, so it is not left on the back stack behind the GIF
                                    // screen.
                                    GifExportActivity.start(this@LiveExportActivity, videoFile.absolutePath)
                                    finish()
                                } else {
                                    showErrorPopup("提取视频失败，请更换实况图片重试。")
                                }
                            } catch (e: Exception) {
                                if (e is CancellationException) throw e
                                e.printStackTrace()
                                showErrorPopup("抱歉，处理失败，原因：${e.message ?: "未知错误"}。")
                                // videoFile is non-null here only if extraction returned before
                                // the exception, for example when starting the next activity
                                // threw; the extracted file is then removed.
                                videoFile?.delete()
                            } finally {
                                isProcessing = false
                            }
                        }

                        // ── 去音频：提取视频后直接跳转 VideoExportActivity ──
                        MODE_REMOVE_AUDIO -> {
                            val processor = MotionPhotoProcessor(this@LiveExportActivity)
                            var videoFile: File? = null
                            try {
                                videoFile = withContext(Dispatchers.IO) {
                                    processor.extractVideoFromMotionPhoto(livePhotoUri)
                                }
                                if (videoFile != null) {
                                    progress = 50
                                    // Both the extracted video path and the original photo URI are
                                    // forwarded.
                                    VideoExportActivity.startFromLiveRemoveAudio(
                                        this@LiveExportActivity,
                                        videoFile.absolutePath,
                                        livePhotoUri
                                    )
                                    finish()
                                } else {
                                    showErrorPopup("提取视频失败，请更换实况图片重试。")
                                }
                            } catch (e: Exception) {
                                if (e is CancellationException) throw e
                                e.printStackTrace()
                                showErrorPopup("抱歉，处理失败，原因：${e.message ?: "未知错误"}。")
                                videoFile?.delete()
                            } finally {
                                isProcessing = false
                            }
                        }
                    }
                }

                // onBack applies the same rule as the system back callback; onSaveAlbum starts the
                // reward check rather than saving directly.
                VideoExportScreen(
                    coverUrl = livePhotoUri,
                    progress = if (isSuccess) 100 else progress,
                    isProcessing = isProcessing,
                    onBack = { if (!isProcessing) finish() },
                    onSaveAlbum = { requestFunAuthAndShowPopup() }
                )
            }
        }
    }

    /**
     * Also called directly from requestFunAuthAndShowPopup. The exists check matters after a first
     * successful save: the file has been deleted but pendingVideoFile still points to it, so a
     * second tap shows an error.
     */
    override fun verifyReward() {
        val videoFile = pendingVideoFile
        if (videoFile == null || !videoFile.exists()) {
            showErrorPopup("文件未生成，请重试。")
            return
        }
        lifecycleScope.launch {
            var saved = false
            try {
                // Any exception from the save leaves saved false and is reported as a failure.
                saved = withContext(Dispatchers.IO) { saveVideoToAlbum(videoFile) }
            } catch (e: Exception) {
                // 保存异常按失败处理
            }
            // The file is deleted only after a successful save; on failure it is kept, so the user
            // can retry.
            if (saved) videoFile.delete()
            showErrorPopup(if (saved) "已保存到相册" else "保存失败")
        }
    }

    /**
     * 弹出 funAuth 广告激励引导弹窗
     */
    private fun requestFunAuthAndShowPopup() {
        // A non-blank rewardTransId skips the server request and goes straight to saving.
        if (rewardTransId.isNotBlank()) { verifyReward(); return }
        progressDialog.show()
        val params = ParamsString("app/toolBox/funAuth")
        RxHttp.postJson(params.url)
            .addAll(params.param)
            .toObservableResponse(FunAuthBean::class.java)
            .lifeOnMain(this)
            .subscribe({ bean ->
                progressDialog.dismiss()
                val status = bean.status
                // Status 0 saves immediately; a null or any other status shows the bottom popup,
                // where only button index 0 acts, by loading and showing the video ad if a loader
                // exists.
                if (status != null && status == 0) {
                    verifyReward()
                } else {
                    XPopup.Builder(this).asCustom(
                        FunAuthBottomPopup(this, bean) { btnIndex ->
                            if (btnIndex == 0) videoADLoader?.loadAndShow()
                        }
                    ).show()
                }
            }, { _ ->
                progressDialog.dismiss()
                // Any request or parsing error dismisses the dialog and shows a generic failure
                // message.
                showErrorPopup("获取配置失败，请稍后重试。")
            })
    }

    /**
     * Turns the callback-based scanVideoFile into a suspend call returning its success flag; the
     * isActive check avoids resuming a continuation that was already cancelled.
     */
    private suspend fun saveVideoToAlbum(file: File): Boolean =
        suspendCancellableCoroutine { cont ->
            CommonUtil.scanVideoFile(this@LiveExportActivity, file.absolutePath, System.currentTimeMillis()) { success ->
                if (cont.isActive) { cont.resume(success) }
            }
        }

    /**
     * Used for success messages as well as errors, for example the "saved to album" result in
     * verifyReward.
     */
    private fun showErrorPopup(content: String) {
        XPopup.Builder(this)
            .asConfirm("温馨提示", content, "", "确定", null, null, true)
            .show()
    }
}
