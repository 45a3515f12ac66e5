package com.ixtenix.fulllivetool.utils

import android.net.Uri
import androidx.core.net.toUri
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Any failed step returns null. All three cache files share one timestamp so their names match.
 */
internal suspend fun MotionPhotoProcessor.createMotionPhoto(
    startMs: Long,
    endMs: Long,
    videoUri: String,
    isMuted: Boolean,
    saveToGallery: Boolean
): MotionPhotoProcessor.MotionPhotoResult? = withContext(Dispatchers.IO) {
    // An empty or reversed range returns null before any file is created.
    if (endMs <= startMs) return@withContext null

    val sourceUri = if (videoUri.startsWith("content://") || videoUri.startsWith("file://")) {
        videoUri.toUri()
    } else {
        Uri.fromFile(File(videoUri))
    }

    val timestamp = System.currentTimeMillis()
    val cacheDir = File(context.cacheDir, "motion_photo")
    cacheDir.mkdirs()

    val trimmedVideo = File(cacheDir, "trimmed_${timestamp}.mp4")
    val coverJpg = File(cacheDir, "cover_${timestamp}.jpg")
    val motionJpg = File(cacheDir, "motion_${timestamp}.jpg")

    try {
        // 裁剪视频
        if (!trimVideo(sourceUri, trimmedVideo, startMs, endMs, isMuted)) {
            Logger.t("frag").i( "createMotionPhoto------trim video failed")
            return@withContext null
        }

        // 验证裁剪后的视频文件是否有效
        if (trimmedVideo.length() < 1000) {
            Logger.t("frag").i( "createMotionPhoto------trimmed file too small: ${trimmedVideo.length()} bytes")
            return@withContext null
        }

        val trimmedDuration = getVideoDurationMs(trimmedVideo)
        if (trimmedDuration <= 0) {
            Logger.t("frag").i( "createMotionPhoto------trimmed duration invalid")
            return@withContext null
        }

        // 从裁剪后的视频中提取封面帧
        val coverUri = Uri.fromFile(trimmedVideo)
        // The cover is taken from the trimmed clip, so position 0 is the clip start rather than
        // startMs.
        val coverBitmap = extractCoverFrame(coverUri, 0, trimmedDuration)
        if (coverBitmap == null) {
            Logger.t("frag").i( "createMotionPhoto------coverBitmap-----null")
            return@withContext null
        }

        if (!writeJpeg(coverBitmap, coverJpg)) {
            Logger.t("frag").i( "createMotionPhoto------writeJpeg-----null")
            return@withContext null
        }

        // Only the first matching brand branch runs, checked Xiaomi, then Oppo, then Vivo, else
        // generic.
        val isXiaomiDevice = isXiaomiDevice()
        val isOppoDevice = isOppoDevice()
        val isVivoDevice = isVivoDevice()

        // 根据设备类型使用不同的处理方式
        return@withContext when {
            isXiaomiDevice -> createXiaomiMotionPhoto(
                motionJpg,
                coverJpg,
                trimmedVideo,
                timestamp,
                saveToGallery
            )
            isOppoDevice -> createOppoMotionPhoto(
                coverJpg,
                motionJpg,
                trimmedVideo,
                timestamp,
                startMs,
                endMs,
                saveToGallery
            )
            isVivoDevice -> createVivoMotionPhoto(
                motionJpg,
                coverJpg,
                trimmedVideo,
                timestamp,
                startMs,
                endMs,
                saveToGallery
            )
            else -> createGenericMotionPhoto(
                motionJpg,
                coverJpg,
                trimmedVideo,
                timestamp,
                saveToGallery
            )
        }
    } finally {
        // Runs on every exit, including the early null returns.
        trimmedVideo.delete()
        coverJpg.delete()
        // 已保存到相册时删除缓存中的 motionJpg，否则保留
        if (saveToGallery) {
            motionJpg.delete()
        }
    }
}

internal suspend fun MotionPhotoProcessor.extractVideoFromMotionPhoto(motionPhotoUri: String): File? = withContext(
                Dispatchers.IO) {
    val photoUri = if (motionPhotoUri.startsWith("content://") || motionPhotoUri.startsWith("file://")) {
        motionPhotoUri.toUri()
    } else {
        Uri.fromFile(File(motionPhotoUri))
    }

    // The whole photo is read into memory; an unreadable source returns null.
    val sourceBytes = readBytesFromUri(photoUri) ?: return@withContext null

    if (isXiaomiDevice()) {
        // A null SDK result falls through to byte scanning.
        extractVideoWithXiaomiSdk(photoUri)?.let { return@withContext it }
    }

    val mp4Offset = findMp4StartOffset(sourceBytes)
    if (mp4Offset < 0) {
        Logger.t("frag").i( "extractVideoFromMotionPhoto------mp4 offset not found")
        return@withContext null
    }

    val videoFile = FileCommonUtil.getPromptCacheVideoPath(context)
    try {
        // Everything from the offset to the end is the video: offset 300000 in 2000000 bytes keeps
        // 1700000.
        var videoBytes = sourceBytes.copyOfRange(mp4Offset, sourceBytes.size)
        videoBytes = removeLivePhotoMetadata(videoBytes)
        videoFile.outputStream().use { out ->
            out.write(videoBytes)
        }
        return@withContext videoFile
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.t("frag").i( "extractVideoFromMotionPhoto------write error---->${e.message}")
        return@withContext null
    }
}
