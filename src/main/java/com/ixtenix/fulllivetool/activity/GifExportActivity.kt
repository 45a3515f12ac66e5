/*
 * Converts a video, passed in as a string URI, into a GIF, then copies that GIF into the shared
 * DCIM album once an authorization step allows it. onCreate reads the URI, blocks back navigation
 * while conversion runs, and collects GifConverter's flow inside a Compose effect, turning its
 * emissions into state that drives VideoExportScreen. A successful conversion stores the output
 * file in pendingGifFile. The save action then goes through requestFunAuthAndShowPopup, which
 * either calls verifyReward at once or asks the server first. verifyReward writes the file through
 * MediaStore. isProcessingState mirrors the Compose processing flag so the back callback, which
 * lives outside composition, can read it.
 */
package com.ixtenix.fulllivetool.activity

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.ixtenix.fulllivetool.base.BaseExportActivity
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.FunAuthBean
import com.ixtenix.fulllivetool.ui.creation.VideoExportScreen
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.ConversionResult
import com.ixtenix.fulllivetool.utils.GifConverter
import com.ixtenix.fulllivetool.views.FunAuthBottomPopup
import com.lxj.xpopup.XPopup
import com.rxjava.rxlife.lifeOnMain

import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException

import rxhttp.RxHttp

class GifExportActivity : BaseExportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 开启沉浸式（Edge-to-Edge）
        enableEdgeToEdge()

        // 使用 stringExtra
        val videoUri = intent.getStringExtra(EXTRA_VIDEO_URI)
        // Without a URI there is nothing to convert, so the activity closes before registering the
        // back callback or setting content.
        if (videoUri == null) {
            finish(); return
        }

        // 拦截物理返回键
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Reads isProcessingState rather than Compose state because this callback is outside
            // composition; while it is true the back press is swallowed and nothing happens.
            override fun handleOnBackPressed() {
                // 如果正在处理，禁止返回；否则允许退出
                if (!isProcessingState.value) {
                    finish()
                }
            }
        })
        setContent {
            FullLiveToolTheme {
                // ===============================
                // 界面状态
                // ===============================
                val progressState = remember { mutableStateOf(0) }
                // Starts true so the screen is locked from the first frame, before the effect
                // below runs.
                val isProcessing = remember { mutableStateOf(true) }
                val isFinishedState = remember { mutableStateOf(false) }

                // 同步处理状态给返回键拦截
                SideEffect {
                    // SideEffect runs after each successful recomposition, copying the latest flag
                    // into the activity-level state that the back callback reads.
                    isProcessingState.value = isProcessing.value
                }

                // ===============================
                // 执行转换
                // ===============================
                LaunchedEffect(videoUri) {
                    // 设置锁定状态
                    isProcessing.value = true
                    // Shows 10 before the converter reports anything, so the bar isn't empty while
                    // the first step runs.
                    progressState.value = 10
                    try {
                        // Called before conversion begins, so it runs whether or not the
                        // conversion later succeeds; if it throws, the catch below handles it and
                        // no conversion starts.
                        CommonHttpUtil.countFunVideoToGif()
                        // collect suspends until the flow completes, and each emission updates
                        // state on the effect's coroutine. Progress values pass straight through,
                        // so the bar shows whatever range the converter emits.
                        GifConverter.convertVideoToGif(context = this@GifExportActivity, inputPath = videoUri)
                            .collect { result ->
                                when (result) {
                                    is ConversionResult.Progress -> progressState.value = result.progress
                                    is ConversionResult.Success -> {
                                        // The output file is kept for verifyReward, which reads it
                                        // when the user taps save.
                                        pendingGifFile = File(result.outputPath)
                                        pendingGifTimestamp = System.currentTimeMillis()
                                        progressState.value = 100
                                        isFinishedState.value = true
                                        // 成功后直接解锁
                                        isProcessing.value = false
                                    }
                                    is ConversionResult.Error -> {
                                        // On Error the screen stays unfinished but unlocks, so the
                                        // user can leave; pendingGifFile keeps whatever value it
                                        // had before, which is null on a first run.
                                        showErrorPopup("转换失败：${result.message}")
                                        isProcessing.value = false
                                    }
                                }
                            }
                    } catch (e: Exception) {
                        // A cancelled effect (the activity is going away) is not a failure.
                        if (e is CancellationException) throw e
                        e.printStackTrace()
                        // Falls back to a fixed text when the exception carries no message.
                        showErrorPopup("抱歉，导出失败，原因：${e.message ?: "未知错误"}。")
                        isProcessing.value = false
                    }
                }

                // UI 渲染
                VideoExportScreen(
                    coverUrl = videoUri,
                    progress = if (isFinishedState.value) 100 else progressState.value,

                    isProcessing = isProcessing.value,

                    onBack = {
                        // 只有没在处理中才允许返回
                        if (!isProcessing.value) {
                            finish()
                        }
                    },
                    onSaveAlbum = {
                        requestFunAuthAndShowPopup()
                    }
                )


            }
        }
    }

    // ===============================================================
    var pendingGifFile: File? = null
    /**
     * Epoch milliseconds recorded when conversion succeeds; stays 0 until then.
     */
    var pendingGifTimestamp = 0L

    // 状态变量：是否正在处理中
    private val isProcessingState = mutableStateOf(false)

    // ===============================================================

    /**
     * 覆写基类回调
     */
    override fun verifyReward() {
        // Copied into a local so the null check and the later uses all see the same file.
        val gifFile = pendingGifFile
        if (gifFile != null && gifFile.exists()) {
            // Any exception thrown by the MediaStore copy counts as failure instead of crashing.
            val isSuccess = try {
                saveGifToAlbum(gifFile)
            } catch (e: Exception) {
                false
            }

            // 成功后清理文件
            if (isSuccess) {
                // Deleted only after a successful save, so a failed save can be retried with the
                // same file; once it is deleted, exists() is false and a repeat tap shows the
                // not-generated message.
                gifFile.delete()
            }
            val msg = if (isSuccess) "已保存到相册" else "保存失败"
            // Posts the popup to the UI thread, so it can be shown whichever thread calls
            // verifyReward.
            runOnUiThread { showErrorPopup(msg) }
        } else {
            showErrorPopup("文件未生成，请重试。")
        }
    }
    // ===============================================================
    // 功能授权
    // ===============================================================
    private fun requestFunAuthAndShowPopup() {
        // 1. 优先检查是否已有凭证
        if (rewardTransId.isNotBlank()) {
            // A non-blank rewardTransId from the base class skips the server request entirely.
            verifyReward()
            return
        }

        // 2. 显示加载框
        progressDialog.show()

        // 3. 发起网络请求
        val params = ParamsString("app/toolBox/funAuth")
        // lifeOnMain delivers the response on the main thread, tied to this activity's lifecycle,
        // so the dialog and popups are touched on the UI thread.
        RxHttp.postJson(params.url)
            .addAll(params.param)
            .toObservableResponse(FunAuthBean::class.java)
            .lifeOnMain(this)
            .subscribe(
                { res ->
                    progressDialog.dismiss()
                    val status = res.status
                    // 4. 逻辑判定
                    if (status == 0) {
                        verifyReward()
                    } else {
                        XPopup.Builder(this)
                            .asCustom(
                                FunAuthBottomPopup(this@GifExportActivity, res) { index ->
                                    if (index == 0) videoADLoader?.loadAndShow()
                                }
                            )
                            .show()
                    }
                },
                { _ ->
                    progressDialog.dismiss()
                    // Network or parsing errors dismiss the loading dialog and leave the file
                    // unsaved.
                    showErrorPopup("获取配置失败，请稍后重试。")
                }
            )
    }
    // ===============================================================
    // 保存相册
    // ===============================================================
    private fun saveGifToAlbum(gifFile: File): Boolean {
        val resolver = contentResolver
        val timestamp = System.currentTimeMillis()
        // Names have second resolution, following the pattern GIF_yyyyMMdd_HHmmss.gif, so two
        // saves within the same second request the same display name.
        val displayName = "GIF_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
            Date(timestamp))}.gif"

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/gif")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            // DATE_ADDED and DATE_MODIFIED are in seconds, so the millisecond timestamp is divided
            // by 1000, e.g. 1,700,000,000,123 becomes 1,700,000,000; DATE_TAKEN is in milliseconds
            // and keeps the full value.
            put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000)
            put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000)
            put(MediaStore.MediaColumns.DATE_TAKEN, timestamp)
            // IS_PENDING 1 hides the entry from other apps while its bytes are written; it is
            // cleared after the copy.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        // A null insert means no row was created, so it is reported as failure with nothing to
        // clean up.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false

        return try {
            resolver.openOutputStream(uri)?.use { outputStream ->
                FileInputStream(gifFile).use { inputStream ->
                    // 将 GIF 数据写入相册文件
                    inputStream.copyTo(outputStream)
                }
            }
            val finalValues = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            // Clearing IS_PENDING publishes the finished image to the gallery.
            resolver.update(uri, finalValues, null, null)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Removes the half-written row so no broken entry remains in the album.
            resolver.delete(uri, null, null)
            false
        }
    }

    fun showErrorPopup(message: String) {
        // Shows a single confirm button and is used for both error and success messages.
        XPopup.Builder(this).asConfirm("温馨提示", message, "", "确定", null, null, true)
            .show()
    }

    /**
     * 【伴生对象】
     * 存放 Intent 相关的常量和启动逻辑。
     */
    companion object {
        private const val EXTRA_VIDEO_URI = "extra_video_uri"

        /**
         * Passes the URI as a plain string; onCreate finishes at once if it is missing.
         */
        fun start(context: Context, videoUri: String) {
            val intent = Intent(context, GifExportActivity::class.java)
            // 直接传递字符串路径
            intent.putExtra(EXTRA_VIDEO_URI, videoUri)
            context.startActivity(intent)
        }
    }
}
