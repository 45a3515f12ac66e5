/*
 * Reads a video's duration, sampled thumbnails and first frame through one private helper. The
 * helper opens a MediaMetadataRetriever, runs a block on it and releases it, turning any exception
 * into null. Saving marks the caller's saving flag and, for muted videos, first writes an
 * audio-free copy to a cache path. It then saves on a worker thread and clears the flag and shows
 * a toast on the main looper. Speed conversion collects VideoSpeedConverter's flow, forwards
 * progress and keeps the path from a Success result.
 */
package com.ixtenix.fulllivetool.ui.creation

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.ConversionResult
import com.ixtenix.fulllivetool.utils.FileCommonUtil
import com.ixtenix.fulllivetool.utils.FileUtil
import com.ixtenix.fulllivetool.utils.PermissionUtil
import com.ixtenix.fulllivetool.utils.VideoSpeedConverter
import java.io.File
import kotlin.concurrent.thread

// 时间轴缩略图张数与宽度（像素）
private const val THUMBNAIL_COUNT = 10
/**
 * Thumbnails keep the frame's aspect ratio, so a 1920x1080 frame becomes 160x90. The maxOf(1, …)
 * keeps a very wide frame from getting a zero height.
 */
private const val THUMBNAIL_WIDTH = 160

/** 视频时长（毫秒），读取失败时为 0 */
fun getVideoDuration(videoUri: String): Long =
    readVideo(null, videoUri) { it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() } ?: 0L

/** 在时长内均匀取 [THUMBNAIL_COUNT] 帧（第 i 帧在 durationMs / 10 * i 处），缩小到 [THUMBNAIL_WIDTH] 宽 */
fun extractThumbnails(context: Context, videoUri: String, durationMs: Long): List<Bitmap> {
    // Zero, which getVideoDuration returns on failure, gives an empty list without opening the
    // video.
    if (durationMs <= 0) return emptyList()
    // The time is in microseconds. For 10000 ms each step is 10000 * 1000 / 10 = 1,000,000 µs, so
    // frames are taken at 0 s, 1 s and so on up to 9 s, and the last tenth is never sampled.
    // Frames the retriever cannot return are dropped, so the list can hold fewer than 10.
    return readVideo(context, videoUri) { retriever ->
        (0 until THUMBNAIL_COUNT).mapNotNull { i ->
            retriever.getFrameAtTime(durationMs * 1000 / THUMBNAIL_COUNT * i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?.let { Bitmap.createScaledBitmap(it, THUMBNAIL_WIDTH, maxOf(1, THUMBNAIL_WIDTH * it.height / it.width), true) }
        }
    } ?: emptyList()
}

/** 视频首帧 */
fun getVideoFirstFrame(context: Context, videoUri: String): Bitmap? =
    readVideo(context, videoUri) { it.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) }

// content:// 地址需要 context 打开，其余按文件路径
private fun <T> readVideo(context: Context?, videoUri: String, read: (MediaMetadataRetriever) -> T): T? {
    val retriever = MediaMetadataRetriever()
    return try {
        if (context != null && videoUri.startsWith("content://")) retriever.setDataSource(context, Uri.parse(videoUri))
        else retriever.setDataSource(videoUri)
        // The block runs before finally releases the retriever, so all reading must happen inside
        // it.
        read(retriever)
    } catch (e: Exception) {
        Log.e("VideoCreation", "read video failed: $videoUri", e)
        // Each public caller maps this null to its own empty value: 0L, an empty list or a null
        // frame.
        null
    } finally {
        retriever.release()
    }
}

/** 保存前申请位置权限；保存本身不需要位置，所以无论是否授予都继续保存 */
fun requestLocationPermission(context: Context, activity: ComponentActivity, onSaveVideo: () -> Unit) {
    // When permission is already granted, the save runs at once on the calling thread. Otherwise
    // it runs from the permission callback.
    if (PermissionUtil.isLocationGranted(context)) onSaveVideo()
    else PermissionUtil.requestLocationPermission(activity) { onSaveVideo() }
}

/** 保存视频到相册（DCIM）；静音时先去掉音轨再保存。保存中再次调用不做处理 */
fun videoSaveHandler(
    context: Context,
    videoUri: String,
    isSaving: Boolean,
    isMuted: Boolean,
    onSavingChange: (Boolean) -> Unit
) {
    if (isSaving) return
    // The flag is raised before any work starts, so a repeat call that passes isSaving = true
    // returns at the guard above.
    onSavingChange(true)
    // A null path, meaning audio removal failed, skips the gallery call and reports 保存失败. The
    // saved flag is read only after saveVideoToGallery returns.
    val save: (String?) -> Unit = { path ->
        var saved = false
        if (path != null) CommonUtil.saveVideoToGallery(context, File(path), System.currentTimeMillis()) { saved = it }
        Handler(Looper.getMainLooper()).post {
            // This is posted to the main looper because save runs on a worker thread.
            onSavingChange(false)
            context.toast(if (saved) "已保存到相册" else "保存失败")
        }
    }
    if (isMuted) {
        // For a muted video, the audio-free copy written at this cache path is what gets saved,
        // not the source video.
        val outputPath = FileCommonUtil.getPromptCacheVideoPath(context).absolutePath
        FileUtil.removeVideoAudio(videoUri, outputPath, object : FileUtil.OnRemoveAudioResultListener {
            override fun onResult(result: Boolean) {
                // On success the audio-free copy is saved. Otherwise save gets null and reports
                // failure. Either way, the save runs on a new thread.
                thread { save(if (result) outputPath else null) }
            }
        })
    } else thread { save(videoUri) }
}

/** 把选中区间按倍速转换（VideoSpeedConverter），返回输出文件路径，失败为 null */
suspend fun convertVideoSpeed(
    context: Context,
    videoUri: String,
    speed: Float,
    trimRange: ClosedFloatingPointRange<Float>,
    onProgress: (Int, String) -> Unit
): String? {
    var outputPath: String? = null
    // collect suspends until the flow completes, so this function returns only after the
    // conversion ends. The float range bounds are truncated to Long, so 1500.9 becomes 1500. An
    // Error is only logged.
    VideoSpeedConverter.convertVideoSpeed(
        context, videoUri, speed, trimRange.start.toLong(), trimRange.endInclusive.toLong()
    ).collect { result ->
        when (result) {
            is ConversionResult.Progress -> onProgress(result.progress, result.message)
            is ConversionResult.Success -> outputPath = result.outputPath
            is ConversionResult.Error -> Log.e("VideoCreation", result.message)
        }
    }
    // This is null when no Success was emitted. When several were emitted, it is the path from the
    // last one.
    return outputPath
}
