/*
 * Turns a time range of a video into a single motion photo file and pulls the video back out of
 * one. createMotionPhoto runs on the IO dispatcher. It trims the range with ffmpeg into cache
 * files, checks size and duration, and writes a JPEG cover from the clip. It then picks a writer
 * by device brand; each writer ends in writeMotionPhoto, which inserts an XMP APP1 segment into
 * the cover and appends the MP4 bytes. extractVideoFromMotionPhoto first tries the Xiaomi XMP
 * offset on Xiaomi devices, otherwise scans for the MP4's ftyp box and cuts off data after its
 * last valid top-level box.
 */
package com.ixtenix.fulllivetool.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.core.net.toUri
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.orhanobut.logger.Logger
import com.xiaomi.livephoto.MiLivePhotoTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.CountDownLatch

internal suspend fun MotionPhotoProcessor.createMotionPhoto(
    startMs: Long,
    endMs: Long,
    videoUri: String,
    isMuted: Boolean,
    saveToGallery: Boolean
): MotionPhotoProcessor.MotionPhotoResult? = withContext(Dispatchers.IO) {
    // An empty or reversed range returns null before any cache file is created.
    if (endMs <= startMs) return@withContext null

    // Content and file URIs are parsed as they are; anything else is treated as a plain path.
    val sourceUri = if (videoUri.startsWith("content://") || videoUri.startsWith("file://")) {
        videoUri.toUri()
    } else {
        Uri.fromFile(File(videoUri))
    }

    // One timestamp names all three cache files of this call and is also handed to the gallery
    // scan.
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
        // Position 0 of the trimmed clip is the start of the chosen range, so the cover is the
        // sync frame nearest that point.
        val coverBitmap = extractCoverFrame(coverUri, 0, trimmedDuration)
        if (coverBitmap == null) {
            Logger.t("frag").i( "createMotionPhoto------coverBitmap-----null")
            return@withContext null
        }

        if (!writeJpeg(coverBitmap, coverJpg)) {
            Logger.t("frag").i( "createMotionPhoto------writeJpeg-----null")
            return@withContext null
        }

        // The when takes the first match, so a build string naming several brands goes Xiaomi
        // first, then OPPO, then vivo.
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
        // Runs on every exit, null results and exceptions included; the returned filePath names
        // motionJpg, which still exists afterwards only when saveToGallery is false.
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

    // The whole photo is loaded into memory; an unreadable URI yields null.
    val sourceBytes = readBytesFromUri(photoUri) ?: return@withContext null

    if (isXiaomiDevice()) {
        // A null from the Xiaomi path falls through to the byte scan below.
        extractVideoWithXiaomiSdk(photoUri)?.let { return@withContext it }
    }

    val mp4Offset = findMp4StartOffset(sourceBytes)
    if (mp4Offset < 0) {
        Logger.t("frag").i( "extractVideoFromMotionPhoto------mp4 offset not found")
        return@withContext null
    }

    val videoFile = FileCommonUtil.getPromptCacheVideoPath(context)
    try {
        // Takes everything from the start of the ftyp box to the end of the photo, then trims
        // trailing vendor data.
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

/**
 * 动态照片（实况图）的制作与拆解：ffmpeg 裁剪视频，MediaMetadataRetriever 取时长与封面，
 * 封面 JPEG 写入 Motion Photo XMP 后在末尾拼接 MP4；反向时找到 MP4 的起点截出。
 */
class MotionPhotoProcessor(val context: Context) {

    /**
     * Holds the absolute path of the written motion JPEG.
     */
    data class MotionPhotoResult(val filePath: String)

    /** ffmpeg 重新编码 [startMs, endMs) 这一段，isMuted 时去掉音轨；content:// 先拷到缓存。 */
    fun trimVideo(source: Uri, output: File, startMs: Long, endMs: Long, isMuted: Boolean): Boolean {
        /**
         * Non-file sources are copied next to the output because ffmpeg is given a path: output
         * trimmed_5.mp4 gives source_trimmed_5.mp4, removed in finally.
         */
        val copy = if (source.scheme == "file") null else File(output.parentFile, "source_${output.name}")
        try {
            if (copy != null) {
                context.contentResolver.openInputStream(source)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
                    ?: return false
            }
            // -ss before -i seeks the input and -t is a duration: range 1500..4000 gives -ss 1.500
            // -t 2.500.
            val cmd = mutableListOf<String?>("ffmpeg", "-y", "-ss", seconds(startMs), "-i", copy?.path ?: source.path,
                "-t", seconds(endMs - startMs), "-c:v", "libx264", "-pix_fmt", "yuv420p")
            cmd += if (isMuted) listOf("-an") else listOf("-c:a", "aac")
            cmd += output.absolutePath
            // Success needs both a completion callback and an existing output file.
            return runFfmpeg(cmd.toTypedArray()) && output.exists()
        } finally {
            copy?.delete()
        }
    }

    /**
     * Locale.US keeps a decimal point where other locales would write a comma: 1234 gives "1.234".
     */
    private fun seconds(ms: Long) = String.format(Locale.US, "%.3f", ms / 1000.0)

    /** 阻塞到 ffmpeg 结束（调用方已在 IO 线程）。 */
    private fun runFfmpeg(cmd: Array<String?>): Boolean {
        // Blocks the caller until complete, error or cancel counts the latch down; ok is set
        // before countDown, so the value read after await is visible to this thread.
        val done = CountDownLatch(1)
        var ok = false
        FFmpegCommand.runCmd(cmd, object : IFFmpegCallBack {
            override fun onStart() {}
            override fun onProgress(progress: Int, pts: Long) {}
            override fun onCancel() = done.countDown()
            override fun onComplete() {
                ok = true
                done.countDown()
            }
            override fun onError(errorCode: Int, errorMsg: String?) {
                Logger.t("frag").i("MotionPhotoProcessor----ffmpeg---error--->$errorCode $errorMsg")
                done.countDown()
            }
        })
        done.await()
        return ok
    }

    /**
     * Missing, unparsable or unreadable duration comes back as 0, which createMotionPhoto treats
     * as failure.
     */
    fun getVideoDurationMs(file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    /** positionMs 处（限制在视频时长内）最近的关键帧。 */
    fun extractCoverFrame(uri: Uri, positionMs: Int, durationMs: Long): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            if (uri.scheme == "file") retriever.setDataSource(uri.path) else retriever.setDataSource(context, uri)
            // Clamps into [0, durationMs] before converting to microseconds: position 5000 with
            // duration 3000 gives 3,000,000 µs.
            val timeUs = positionMs.toLong().coerceAtMost(durationMs).coerceAtLeast(0) * 1000
            retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Returns whatever compress reports at quality 95; an exception while opening or writing gives
     * false.
     */
    fun writeJpeg(bitmap: Bitmap, file: File): Boolean = try {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    } catch (e: Exception) {
        false
    }

    // 与 FileCommonUtil.isMotionPhotoSupported 相同的品牌判断
    private fun deviceIs(vararg names: String): Boolean {
        // Substring match on one lowercased string, so a model containing "redmi" counts as
        // Xiaomi.
        val text = "${Build.MANUFACTURER} ${Build.BRAND} ${Build.MODEL}".lowercase()
        return names.any { text.contains(it) }
    }

    fun isXiaomiDevice() = deviceIs("xiaomi", "redmi")

    fun isOppoDevice() = deviceIs("oppo", "oneplus", "realme")

    fun isVivoDevice() = deviceIs("vivo", "iqoo")

    /** 小米相册（MIUI）读取 MicroVideo 字段，通用格式已同时写入。 */
    fun createXiaomiMotionPhoto(motionJpg: File, coverJpg: File, video: File, timestamp: Long, saveToGallery: Boolean) =
        createGenericMotionPhoto(motionJpg, coverJpg, video, timestamp, saveToGallery)

    /** OPPO（含一加、真我）相册按 Motion Photo 1.0 读取；封面是片段首帧。 */
    fun createOppoMotionPhoto(
        coverJpg: File, motionJpg: File, video: File, timestamp: Long, startMs: Long, endMs: Long, saveToGallery: Boolean
    ): MotionPhotoResult? {
        // The range is only logged here; trimming has already happened.
        Logger.t("frag").i("createMotionPhoto------range---->$startMs-$endMs")
        return writeMotionPhoto(motionJpg, coverJpg, video, timestamp, saveToGallery, false)
    }

    fun createVivoMotionPhoto(
        motionJpg: File, coverJpg: File, video: File, timestamp: Long, startMs: Long, endMs: Long, saveToGallery: Boolean
    ) = createOppoMotionPhoto(coverJpg, motionJpg, video, timestamp, startMs, endMs, saveToGallery)

    /** Motion Photo 1.0 加旧版 MicroVideo（MVIMG）字段。 */
    fun createGenericMotionPhoto(motionJpg: File, coverJpg: File, video: File, timestamp: Long, saveToGallery: Boolean) =
        writeMotionPhoto(motionJpg, coverJpg, video, timestamp, saveToGallery, true)

    /** 封面 JPEG 的 SOI（及 JFIF APP0）之后插入 XMP 的 APP1 段，文件末尾接上 MP4。 */
    private fun writeMotionPhoto(
        motionJpg: File, coverJpg: File, video: File, timestamp: Long, saveToGallery: Boolean, microVideo: Boolean
    ): MotionPhotoResult? = try {
        // The cover is held in memory while the video is streamed at the end.
        val jpeg = coverJpg.readBytes()
        val length = video.length()
        // The offset written is the video's byte length, i.e. its distance back from the end of
        // the output, which extractVideoWithXiaomiSdk reads back; only the Xiaomi and generic
        // paths add these fields.
        val micro = if (microVideo) "GCamera:MicroVideo=\"1\" GCamera:MicroVideoVersion=\"1\" " +
                "GCamera:MicroVideoOffset=\"$length\" GCamera:MicroVideoPresentationTimestampUs=\"0\" " else ""
        val xmp = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" +
                "<rdf:Description rdf:about=\"\" xmlns:GCamera=\"http://ns.google.com/photos/1.0/camera/\" " +
                "xmlns:Container=\"http://ns.google.com/photos/1.0/container/\" " +
                "xmlns:Item=\"http://ns.google.com/photos/1.0/container/item/\" " + micro +
                "GCamera:MotionPhoto=\"1\" GCamera:MotionPhotoVersion=\"1\" GCamera:MotionPhotoPresentationTimestampUs=\"0\">" +
                "<Container:Directory><rdf:Seq>" +
                "<rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"image/jpeg\" Item:Semantic=\"Primary\" Item:Length=\"0\" Item:Padding=\"0\"/></rdf:li>" +
                "<rdf:li rdf:parseType=\"Resource\"><Container:Item Item:Mime=\"video/mp4\" Item:Semantic=\"MotionPhoto\" Item:Length=\"$length\" Item:Padding=\"0\"/></rdf:li>" +
                "</rdf:Seq></Container:Directory></rdf:Description></rdf:RDF></x:xmpmeta>"
        // The payload is the XMP namespace identifier with a NUL terminator followed by the XMP
        // text, encoded as UTF-8.
        val app1 = "http://ns.adobe.com/xap/1.0/\u0000".toByteArray() + xmp.toByteArray()
        // Past FF D8 FF, byte 3 equal to E0 means an APP0 segment comes first, so insert after
        // SOI, marker and its length: APP0 length 16 gives 20; otherwise insert right after SOI at
        // 2.
        val at = if (jpeg[3] == 0xE0.toByte()) 4 + ((jpeg[4].toInt() and 0xFF) shl 8 or (jpeg[5].toInt() and 0xFF)) else 2
        motionJpg.outputStream().use { out ->
            out.write(jpeg, 0, at)
            // The big-endian length counts its own two bytes but not the marker: a 5000-byte
            // payload writes 0x13 0x8A (5002); toByte keeps the low 8 bits.
            out.write(byteArrayOf(0xFF.toByte(), 0xE1.toByte(), ((app1.size + 2) shr 8).toByte(), (app1.size + 2).toByte()))
            out.write(app1)
            out.write(jpeg, at, jpeg.size - at)
            // The MP4 follows the JPEG's last byte, matching Item:Length and the offset field,
            // which both equal video.length().
            video.inputStream().use { it.copyTo(out) }
        }
        if (saveToGallery) CommonUtil.scanFile(context, motionJpg.absolutePath, timestamp, true)
        MotionPhotoResult(motionJpg.absolutePath)
    } catch (e: Exception) {
        Logger.t("frag").i("createMotionPhoto------write error---->${e.message}")
        null
    }

    fun readBytesFromUri(uri: Uri): ByteArray? = try {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (e: Exception) {
        null
    }

    /** 设备支持小米实况时按 XMP 的 MicroVideoOffset（视频字节数，从文件末尾算）截出视频；否则交给字节扫描。 */
    fun extractVideoWithXiaomiSdk(uri: Uri): File? {
        if (!MiLivePhotoTools.isDeviceSupportLivePhoto()) return null
        val bytes = readBytesFromUri(uri) ?: return null
        // Only the first 64 KiB is searched; ISO-8859-1 maps each byte to one character.
        val head = String(bytes, 0, minOf(bytes.size, 65536), Charsets.ISO_8859_1)
        val length = Regex("MicroVideoOffset=\"(\\d+)\"").find(head)?.groupValues?.get(1)?.toIntOrNull() ?: return null
        // A 10,000,000-byte photo with offset 2,500,000 yields the bytes from index 7,500,000 to
        // the end; offsets too large for Int give null above.
        if (length <= 0 || length >= bytes.size) return null
        return FileCommonUtil.getPromptCacheVideoPath(context).apply { writeBytes(bytes.copyOfRange(bytes.size - length, bytes.size)) }
    }

    /** 图片之后第一个带合理盒子大小的 "ftyp"；偏移 0 处的不算（那是 HEIC 图片本身）。 */
    fun findMp4StartOffset(bytes: ByteArray): Int {
        // Starting at 8 makes any match have its box start at 4 or later, skipping a box at offset
        // 0; the upper bound keeps i + 3 in range.
        for (i in 8..bytes.size - 8) {
            if (bytes[i] == 0x66.toByte() && bytes[i + 1] == 0x74.toByte() && bytes[i + 2] == 0x79.toByte() &&
                bytes[i + 3] == 0x70.toByte() && ByteBuffer.wrap(bytes, i - 4, 4).int in 8..256
            ) return i - 4
        }
        return -1
    }

    /** 只留 MP4 的顶层盒子，去掉厂商追加在视频之后的实况数据。 */
    fun removeLivePhotoMetadata(bytes: ByteArray): ByteArray {
        // Long positions keep pos + size from overflowing when a box claims a huge size.
        var pos = 0L
        while (pos + 8 <= bytes.size) {
            val p = pos.toInt()
            // Sizes are unsigned 32-bit; 1 means a 64-bit size follows the type, and 0 means the
            // box runs to the end of the data.
            var size = ByteBuffer.wrap(bytes, p, 4).int.toLong() and 0xFFFFFFFFL
            if (size == 1L && pos + 16 <= bytes.size) size = ByteBuffer.wrap(bytes, p + 8, 8).long
            if (size == 0L) size = bytes.size - pos
            val type = String(bytes, p + 4, 4, Charsets.ISO_8859_1)
            // Stops at the first box that is too small, overruns the array, or has a type outside
            // letters, digits and spaces, which is taken as the start of appended data.
            if (size < 8 || pos + size > bytes.size || !type.all { it.isLetterOrDigit() || it == ' ' }) break
            pos += size
        }
        // Truncates only when some boxes parsed and bytes remain: 2,000,000 bytes of valid boxes
        // plus a 300-byte trailer gives copyOf(2,000,000); otherwise the input comes back
        // unchanged.
        return if (pos in 1 until bytes.size) bytes.copyOf(pos.toInt()) else bytes
    }
}
