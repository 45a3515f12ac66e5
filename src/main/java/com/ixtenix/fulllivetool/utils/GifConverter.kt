/*
 * Turns a video file into a looping GIF in the app cache and reports the work as a Flow of
 * progress, error and success results. It first reads the video's duration, stops with an error if
 * none is found, then caps it at 60 seconds. Next it builds an FFmpeg argument list and runs it
 * asynchronously; the FFmpeg callbacks push results into the flow and close it. Cancelling
 * collection cancels the running command.
 */
package com.ixtenix.fulllivetool.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * GIF视频转换器
 * 使用FFmpeg将视频转换为GIF动图
 */
object GifConverter {

    private const val MAX_DURATION_MS = 60_000L  // 最大60秒

    /**
     * 在IO线程中将视频转换为GIF
     */
    fun convertVideoToGif(
        context: Context,
        inputPath: String
    ): Flow<ConversionResult> = callbackFlow {
        trySend(ConversionResult.Progress(0, "准备转换..."))

        // 获取视频时长
        val retriever = MediaMetadataRetriever()
        // Any exception from reading the file, a missing duration key or a non-numeric value all
        // yield 0, which leads to the error path below.
        val duration = try {
            retriever.setDataSource(inputPath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            // Runs on both success and failure, so the retriever is always released.
            retriever.release()
        }

        if (duration <= 0) {
            trySend(ConversionResult.Error("无法获取视频时长"))
            close()
            return@callbackFlow
        }

        // 保持原视频时长（最大60秒）
        val durationMs = duration.coerceAtMost(MAX_DURATION_MS)

        // The name comes from the current time in milliseconds, so files from earlier runs are not
        // overwritten.
        val outputPath = File(context.cacheDir, "output_${System.currentTimeMillis()}.gif").absolutePath

        trySend(ConversionResult.Progress(5, "开始处理..."))

        var commandId: Int? = null
        val callback = object : IFFmpegCallBack {
            override fun onStart() {}

            override fun onProgress(progress: Int, pts: Long) {
                // Maps FFmpeg's progress onto the range 5 to 95, leaving room for the earlier 0
                // and 5 steps. For example, 50 becomes 5 + 45 = 50. Any value above 100 stays at
                // 95.
                val adjustedProgress = 5 + (progress * 0.9).toInt().coerceIn(0, 90)
                trySend(ConversionResult.Progress(adjustedProgress, "转换中... $progress%"))
            }

            override fun onCancel() {
                trySend(ConversionResult.Error("转换已取消"))
                close()
            }

            override fun onComplete() {
                trySend(ConversionResult.Success(outputPath))
                close()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                trySend(ConversionResult.Error("转换失败: $errorMsg (code: $errorCode)"))
                close()
            }
        }

        val command = buildGifCommand(inputPath, outputPath, 0L, durationMs)
        commandId = FFmpegCommand.runCmd(command, callback)

        // Keeps the flow open until a callback calls close(). If the collector stops first, the
        // command is cancelled.
        awaitClose {
            commandId?.let { FFmpegCommand.cancel(it) }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * 构建FFmpeg命令
     * 单遍处理：通过split + palettegen/paletteuse生成调色板
     */
    private fun buildGifCommand(
        inputPath: String,
        outputPath: String,
        startTime: Long,
        endTime: Long
    ): Array<String?> {
        val command = mutableListOf<String?>()
        command.add("ffmpeg")
        command.add("-y")  // 覆盖已存在的文件
        command.add("-i")
        command.add(inputPath)

        // 添加时间裁剪参数
        if (startTime > 0 || endTime > 0) {
            command.add("-ss")
            command.add(formatTimeMs(startTime))
            command.add("-t")
            command.add(formatTimeMs(endTime - startTime))
        }

        // 视频滤镜：帧率、缩放、调色板
        command.add("-vf")
        // Sets 24 fps and 720 px width, with -1 keeping the aspect ratio. The stream is split so
        // one copy builds a 128-colour palette and the other is mapped onto it with Bayer
        // dithering.
        command.add("fps=24,scale=720:-1:flags=lanczos,split[s0][s1];[s0]palettegen=max_colors=128[p];[s1][p]paletteuse=dither=bayer")

        // 循环次数：0表示无限循环
        command.add("-loop")
        command.add("0")

        command.add(outputPath)

        return command.toTypedArray()
    }

    /**
     * 格式化时间戳 (毫秒 -> HH:MM:SS.mmm)
     */
    private fun formatTimeMs(timeMs: Long): String {
        // For example, 61500 ms gives 0 hours, 1 minute, 1 second and 500 ms, formatted as
        // "00:01:01.500".
        val hours = (timeMs / 3600000)
        val minutes = (timeMs % 3600000) / 60000
        val seconds = (timeMs % 60000) / 1000
        val millis = timeMs % 1000
        return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis)
    }
}
