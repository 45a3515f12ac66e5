/*
 * Makes a sped-up or slowed-down copy of a video, optionally trimmed, by running an FFmpeg command
 * through the FFmpegCommand JNI wrapper, and reports the work as a flow of ConversionResult
 * values. convertVideoSpeed gets its argument array from buildSpeedCommand, which calls
 * buildAudioFilter for the atempo chain and formatTimeMs for the trim times. It then bridges the
 * FFmpeg callback interface into a callbackFlow. Each collection runs its own FFmpeg task on
 * Dispatchers.IO, and the flow ends with one Success or Error. When the collector stops early, the
 * task is cancelled.
 */
package com.ixtenix.fulllivetool.utils

import android.content.Context
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import kotlin.math.ceil
import kotlin.math.log
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * 视频倍速转换工具类
 * 使用 FFmpeg 实现视频倍速功能（包括视频和音频）
 */
object VideoSpeedConverter {
    
    /**
     * 转换视频倍速（使用 Flow 形式）
     *
     * @param context 上下文
     * @param inputPath 输入视频路径
     * @param speed 倍速
     * @param startMs 剪切起始时间(毫秒)
     * @param endMs 剪切结束时间(毫秒)
     * @return Flow<ConversionResult> 转换结果流
     */
    fun convertVideoSpeed(
        context: Context,
        inputPath: String,
        speed: Float,
        startMs: Long = -1,
        endMs: Long = -1
    ): Flow<ConversionResult> = callbackFlow {
        // 发送初始进度
        trySend(ConversionResult.Progress(0, "准备转换..."))

        // The result is written to the path from FileCommonUtil, and -y overwrites any file
        // already there.
        val outputFile = FileCommonUtil.getPromptCacheVideoPath(context)
        val outputPath = outputFile.absolutePath

        // 构建 FFmpeg 命令
        val command = buildSpeedCommand(inputPath, outputPath, speed, startMs, endMs)

        // 发送开始进度
        trySend(ConversionResult.Progress(5, "开始处理..."))

        // 执行命令
        val callback = object : IFFmpegCallBack {
            override fun onStart() {
                // 已经在外面发送了初始进度
            }
            
            // For example, FFmpeg progress 50 maps to 45, values 0 to 5 are raised to 5, and 100
            // gives 90.
            override fun onProgress(progress: Int, dts: Long) {
                // FFmpeg 进度映射到 5-95%
                val mappedProgress = (progress * 0.9).toInt().coerceIn(5, 95)
                trySend(ConversionResult.Progress(mappedProgress, "处理中... ${progress}%"))
            }
            
            override fun onCancel() {
                trySend(ConversionResult.Error("转换已取消"))
                close()
            }
            
            override fun onComplete() {
                // The final value is sent before close(), so the collector receives the result as
                // its last item.
                trySend(ConversionResult.Success(outputPath))
                close()
            }
            
            override fun onError(errorCode: Int, msg: String?) {
                trySend(ConversionResult.Error("转换失败: $msg (code: $errorCode)"))
                close()
            }
        }

        // taskId is nullable, so cancelling below only happens when runCmd returned an id.
        val taskId = FFmpegCommand.runCmd(command, callback)

        // This suspends until one of the terminal callbacks calls close(). The block also runs
        // when the collector cancels, which stops the FFmpeg task.
        awaitClose {
            taskId?.let { FFmpegCommand.cancel(it) }
        }
    }.flowOn(Dispatchers.IO)
    
    /**
     * 构建倍速处理命令
     *
     * @param speed 倍速
     * @param startMs 剪切起始时间(毫秒)
     * @param endMs 剪切结束时间(毫秒)
     */
    private fun buildSpeedCommand(
        inputPath: String,
        outputPath: String,
        speed: Float,
        startMs: Long,
        endMs: Long
    ): Array<String> {
        return mutableListOf<String>().apply {
            // The first element is the program name that the wrapper expects at the start of the
            // argument array.
            add("ffmpeg")
            add("-y")                         // 覆盖输出文件

            // 时间裁剪（剪切）
            // Before -i they are input options, in the source's time, not the sped-up output's.
            if (startMs >= 0) {
                add("-ss")
                add(formatTimeMs(startMs))
            }
            // -to is added only when the end is after the start, so the defaults of -1 add neither
            // option. For example, startMs=2000 and endMs=5000 select 3 s of source, which becomes
            // 1.5 s at speed 2.
            if (endMs > startMs && endMs >= 0) {
                add("-to")
                add(formatTimeMs(endMs))
            }
            add("-i")
            add(inputPath)                    // 输入文件

            // 变速视频
            val videoFilter = "setpts=${1.0 / speed}*PTS"
            // The timestamps are scaled by 1/speed. At speed 2 this gives 0.5*PTS, which halves
            // the duration.
            add("-filter:v")
            add(videoFilter)

            // 变速音频
            val audioFilter = buildAudioFilter(speed)
            add("-filter:a")
            add(audioFilter)

            // 编码参数
            add("-c:v")
            // Filtering needs a re-encode, so the streams are encoded with libx264 at the
            // ultrafast preset and AAC at 128k.
            add("libx264")
            add("-preset")
            add("ultrafast")
            add("-crf")
            add("23")

            add("-c:a")
            add("aac")
            add("-b:a")
            add("128k")

            // 输出文件
            add(outputPath)
        }.toTypedArray()
    }
    
    /**
     * 构建音频 atempo 滤镜
     * atempo 只能在 0.5-2.0 范围内，超出范围需要链式调用
     */
    private fun buildAudioFilter(speed: Float): String {
        return when {
            // For speed 0.2, count is ceil(2.5)=3 and each stage is 0.2^(1/3)≈0.585. The three
            // atempo filters multiply back to 0.2.
            speed < 0.5 -> {
                // 需要多次使用 atempo
                val count = ceil(0.5 / speed).toInt()
                // 每段相同倍速，连乘结果等于目标倍速
                val adjustedSpeed = speed.pow(1f / count)
                (1..count).joinToString(",") { "atempo=${adjustedSpeed.coerceIn(0.5f..2.0f)}" }
            }
            // For speed 3, count is ceil(log2 3)=2, giving "atempo=2.0,atempo=1.5". For speed 4 it
            // gives two atempo=2.0 filters.
            speed > 2.0 -> {
                // 需要多次使用 atempo
                val count = ceil(log(speed.toDouble(), 2.0)).toInt()
                val adjustedSpeed = speed / 2.0.pow(count - 1)
                (1 until count).joinToString(",") { "atempo=2.0" } +
                    ",atempo=${adjustedSpeed.coerceIn(0.5, 2.0)}"
            }
            else -> {
                // 单次 atempo 足够
                "atempo=$speed"
            }
        }
    }

    /**
     * 格式化时间(毫秒)为 FFmpeg 时间格式 (HH:MM:SS.mmm)
     */
    private fun formatTimeMs(ms: Long): String {
        // For example, 3723456 ms gives 1 hour, with a remainder of 123456 that yields 2 minutes,
        // then 3 seconds and 456 ms, so the result is "01:02:03.456".
        val hours = ms / (1000 * 60 * 60)
        val minutes = (ms % (1000 * 60 * 60)) / (1000 * 60)
        val seconds = (ms % (1000 * 60)) / 1000
        val millis = ms % 1000
        return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis)
    }
}
