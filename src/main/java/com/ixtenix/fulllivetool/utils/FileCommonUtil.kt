/*
 * Gives an Android app its file helpers. It builds working paths under the app's files and cache
 * directories, copies photos into a photoCopy tree either on a new thread or synchronously, and
 * writes images into shared storage through MediaStore. It also copies the first audio track of a
 * video into an MPEG-4 container using MediaExtractor and MediaMuxer, and writes a text list of
 * video paths. Finally, it decides from Build fields and system properties whether motion photos
 * are supported. The directory getters create missing folders on each call, so the path builders
 * need no setup call first.
 */
package com.ixtenix.fulllivetool.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.orhanobut.logger.Logger
import com.xiaomi.livephoto.MiLivePhotoTools

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.zip.ZipFile

import kotlin.concurrent.thread

/**
 * Holds no fields. Every method works only from its arguments, the Context directories and the
 * file system, so concurrent callers share no in-memory state.
 */
object FileCommonUtil {

    /**
     * 读取raw资源中的文件
     */
    private fun readRawFile(inputStream: InputStream): String? {
        val inputStreamReader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
        val bufferedReader = BufferedReader(inputStreamReader)
        // Every line, the last one included, gets a trailing "\n", so input "a\nb" comes back as
        // "a\nb\n". An empty stream gives "" rather than null.
        val sb = StringBuilder()
        try {
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                sb.append(line).append("\n")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return sb.toString()
    }

    /**
     * 读取文本文件内容
     */
    private fun readTxtFile(strFilePath: String?): String? {
        // A null path, a blank path or a file that does not exist gives null, as does any read
        // exception. Callers therefore cannot tell an absent file from an unreadable one.
        val path = strFilePath ?: return null
        if (path.isBlank()) return null
        // Lines are rebuilt with "\n" endings, so "\r\n" endings in the file come back as "\n".
        val content = StringBuilder()
        val file = File(path)
        if (!file.exists()) return null

        return try {
            // use closes the file on a read error too.
            FileInputStream(file).use { inputStream ->
                val inputStreamReader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
                val bufferedReader = BufferedReader(inputStreamReader)
                var line: String?
                while (bufferedReader.readLine().also {
                        line = it
                    } != null) {
                    content.append(line).append("\n")
                }
            }
            content.toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 从byte[]中写入文件
     */
    private fun writeBytes2File(bytes: ByteArray, target: File): File {
        // FileOutputStream truncates an existing target, so its old content is replaced rather
        // than appended to.
        val channel: FileChannel = FileOutputStream(target).channel
        channel.write(ByteBuffer.wrap(bytes))
        // force(true) pushes both the content and the file metadata to storage before close, so
        // the bytes are on disk when the File is returned.
        channel.force(true)
        channel.close()
        return target
    }

    /**
     * 获取应用文件目录下的fulllivetool目录
     */
    fun getPromptFileDir(context: Context): File {
        // filesDir normally exists already; mkdir only creates one level, which is enough because
        // the parent is the app's own directory.
        var internalStorageDir = context.filesDir
        if (!internalStorageDir.exists()) {
            internalStorageDir.mkdir()
        }
        // Gives <filesDir>/fulllivetool. File drops the trailing slash, so children are built with
        // File(dir, name).
        internalStorageDir = File(internalStorageDir.absolutePath + "/fulllivetool/")
        if (!internalStorageDir.exists()) {
            internalStorageDir.mkdir()
        }
        return internalStorageDir
    }

    /**
     * 获取应用缓存目录下的fulllivetool目录
     */
    fun getPromptCacheDir(context: Context): File {
        var internalStorageDir = context.cacheDir
        if (!internalStorageDir.exists()) {
            internalStorageDir.mkdir()
        }
        // Same layout as getPromptFileDir but under cacheDir, which the system may clear, so
        // anything stored here is temporary.
        internalStorageDir = File(internalStorageDir.absolutePath + "/fulllivetool/")
        if (!internalStorageDir.exists()) {
            internalStorageDir.mkdir()
        }
        return internalStorageDir
    }

    // 获取本地视频在缓存目录建立的地址
    fun getPromptCacheVideoPath(context: Context): File {
        // Only a File object is built; nothing is created on disk. The name joins the current
        // milliseconds with StringUtils.getRandomString(5), for example
        // temp_video_<millis>_<random>.mp4, so two calls in the same millisecond still differ by
        // the random part.
        return File(
            getPromptCacheDir(context),
            "temp_video_${System.currentTimeMillis()}_${StringUtils.getRandomString(5)}.mp4"
        )
    }


    // 获取本地视频在文件目录建立的地址
    fun getPromptFileVideoPath(context: Context): File {
        return File(
            getPromptFileDir(context),
            "temp_video_${System.currentTimeMillis()}_${StringUtils.getRandomString(5)}.mp4"
        )
    }


    /**
     * Same scheme as the video paths, but in the cache directory with an .aac extension.
     */
    fun getPromptCacheAudioPath(context: Context): File {
        return File(
            getPromptCacheDir(context),
            "temp_audio_${System.currentTimeMillis()}_${StringUtils.getRandomString(5)}.aac"
        )
    }

    /**
     * 获取控制文件路径
     */
    fun getPromptFilePath(context: Context): String {
        // Fixed name, so every caller reads and writes the same control file in the fulllivetool
        // files directory.
        return File(
            getPromptFileDir(context), "prompt_local_data.txt"
        ).absolutePath
    }

    /**
     * 获取文件列表路径
     */
    fun getfulllivetoolCacheFilePath(context: Context): String {
        return File(
            getPromptFileDir(context), "file_list.txt"
        ).absolutePath
    }

    /**
     * 删除一个文件夹
     */
    private fun deleteDir(dir: File) {
        // Only regular files directly inside dir are deleted before dir itself. File.delete on a
        // directory succeeds only when it is empty.
        if (!dir.exists() || !dir.isDirectory) {
            return
        }
        val allFiles: Array<File?>? = dir.listFiles()
        if (allFiles != null) {
            var file: File?
            for (i in allFiles.indices) {
                file = allFiles.get(i)
                if (file == null || !file.isFile) {
                    continue
                }
                file.delete()
            }
        }
        dir.delete()
    }

    /**
     * 解压zip文件到指定文件夹
     *
     * @param archive                        解压文件路径
     * @param decompressDir                  解压出东西存放路径
     * @param isDeleteZip                    解压后是否删除zip文件
     */
    private fun unZipFile(archive: String?, decompressDir: String, isDeleteZip: Boolean = false) {
        // A null or blank archive returns silently. A missing or corrupt archive makes the ZipFile
        // constructor throw, and that exception reaches the caller.
        if (archive.isNullOrBlank()) return
        var bi: BufferedInputStream
        val zf = ZipFile(archive)
        val e = zf.entries()
        while (e.hasMoreElements()) {
            val ze = e.nextElement()
            val entryName: String = ze.name
            // Directory entries are recreated under decompressDir with their full entry path.
            val path = "$decompressDir/$entryName"
            if (ze.isDirectory) {
                val decompressDirFile = File(path)
                if (!decompressDirFile.exists()) {
                    decompressDirFile.mkdirs()
                }
            } else {
                File(decompressDir).mkdirs()
                // File entries keep only the part after the last "/". For example, "a/b/c.txt" is
                // written as decompressDir/c.txt, so same-named files from different folders
                // overwrite each other.
                val realName = entryName.substring(
                    entryName.lastIndexOf("/") + 1,
                    entryName.length
                )
                val os = BufferedOutputStream(FileOutputStream("$decompressDir/$realName"))
                bi = BufferedInputStream(zf.getInputStream(ze))
                // Copies in 1 KB chunks until read returns -1 at the end of the entry.
                val readContent = ByteArray(1024)
                var readCount = bi.read(readContent)
                while (readCount != -1) {
                    os.write(readContent, 0, readCount)
                    readCount = bi.read(readContent)
                }
                os.close()
            }
        }
        zf.close()
        // The archive is deleted only after every entry has been written and the ZipFile closed.
        if (isDeleteZip) File(archive).takeIf { it.exists() }?.delete()
    }

    /**
     * 文件复制
     *
     * @param src     源文件
     * @param destPath 目标地址
     */
    private fun copyFile(src: File?, destPath: String?): Boolean {
        //检查源文件
        if (src == null || !src.exists() || destPath.isNullOrBlank()) {
            return false
        }
        // A missing source or blank destination returns false before anything is touched. An
        // existing destination must be deletable and then re-creatable, or the copy stops with
        // false.
        val dest = File(destPath)
        try {
            //目标文件已存在时先删除
            if (dest.exists()
                && !dest.delete()
            ) {
                return false //目标文件删除失败返回
            }
            //创建文件
            if (!dest.createNewFile()) {
                //目标地址文件创建失败返回
                return false
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        var srcChannel: FileChannel? = null
        var dstChannel: FileChannel? = null
        return try {
            srcChannel = FileInputStream(src).channel
            dstChannel = FileOutputStream(dest).channel
            // transferTo moves the whole source size, starting at offset 0, in one
            // channel-to-channel call.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            // Both channels are closed whether the transfer succeeded or failed. A close error is
            // only printed and does not change the returned value.
            try {
                if (srcChannel != null) {
                    srcChannel.close()
                }
                dstChannel?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 拷贝文件的保存目录
     */
    fun getCopyPhotoSaveDir(context: Context, widDir: String): String {
        var internalStorageDir = context.filesDir
        if (!internalStorageDir.exists()) {
            internalStorageDir.mkdir()
        }
        // widDir becomes a subfolder, <filesDir>/photoCopy/<widDir>. mkdirs is needed here because
        // both photoCopy and widDir may be missing.
        internalStorageDir = File(internalStorageDir.absolutePath + "/photoCopy/$widDir/")
        if (!internalStorageDir.exists()) {
            internalStorageDir.mkdirs()
        }
        return internalStorageDir.absolutePath
    }

    private fun getCopyPhotoSavePath(context: Context, srcPath: String, widDir: String): String {
        // The extension is taken from srcPath after its last dot, with "jpg" when there is no dot.
        // For example, "/x/p.png" gives copy_<random>_<millis>.png.
        val fileName = "copy_${StringUtils.getRandomString(5)}_${System.currentTimeMillis()}." +
                srcPath.substringAfterLast(".", "jpg")
        return File(getCopyPhotoSaveDir(context, widDir), fileName).absolutePath
    }

    // 照片复制地址
    fun getCopyPhotoSavePath(context: Context, widDir: String): String {
        // Passes ".jpg" as the source, so the extension resolves to "jpg" and the result is a
        // fresh .jpg path in the widDir folder.
        return getCopyPhotoSavePath(context, ".jpg", widDir)
    }

    // 照片裁剪地址
    fun getCacheTempPhotoFile(context: Context, srcPath: String = "xxx.jpg"): File {
        // The name is fixed per extension, so each call with the default "xxx.jpg" returns the
        // same cache file copy_temp_crop.jpg, and a new crop overwrites the previous one.
        val fileName = "copy_temp_crop." + srcPath.substringAfterLast(".", "jpg")
        return File(getPromptCacheDir(context), fileName)
    }

    /**
     * 在子线程中拷贝文件，完成后回调拷贝路径，失败时回调空字符串
     */
    fun copyFile(context: Context, widgetAlias: String, srcPath: String, callback: (copyPath: String) -> Unit) {
        // thread starts a new thread at once, and callback runs on that background thread, not on
        // the caller's thread.
        thread {
            try {
                // srcPath supplies the source extension for the copy's name, and widgetAlias picks
                // the photoCopy subfolder.
                val fileCopyPath = getCopyPhotoSavePath(context, srcPath, widgetAlias)
                // The callback receives the destination path only when copyFile succeeds; a failed
                // copy or an escaping exception sends an empty string.
                callback.invoke(if (copyFile(File(srcPath), fileCopyPath)) fileCopyPath else "")
            } catch (e: Exception) {
                Logger.t("frag").i("copyFile--------error----->${e.message}")
                callback.invoke("")
            }
        }
    }

    /**
     * 同步拷贝文件，返回拷贝路径，失败时返回空字符串
     */
    fun copyFileSync(context: Context, widgetAlias: String, srcPath: String): String {
        // Runs the copy on the calling thread, so it blocks for the whole file transfer.
        return try {
            val fileCopyPath = getCopyPhotoSavePath(context, srcPath, widgetAlias)
            // As in the async variant, a failed copy or a thrown exception yields "".
            if (copyFile(File(srcPath), fileCopyPath)) fileCopyPath else ""
        } catch (e: Exception) {
            Logger.t("frag").i("copyFile--------error----->${e.message}")
            ""
        }
    }

    /**
     * 删除一个文件夹中所有文件
     */
    private fun deleteDirChildren(dir: File) {
        try {
            // Only regular files directly inside dir are removed. Subdirectories, their contents
            // and dir itself are left in place, and any exception is printed and swallowed.
            if (!dir.exists() || !dir.isDirectory) {
                return
            }
            val allFiles: Array<File?>? = dir.listFiles()
            if (allFiles != null) {
                for (file in allFiles) {
                    if (file == null || !file.isFile) {
                        continue
                    }
                    file.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun notifyFileToAlbum(context: Context, filePath: String, callback: ((Boolean) -> Unit)? = null) {
        // Inserts a new MediaStore image row and copies the file's bytes into it through
        // savePhotoToGallery.
        savePhotoToGallery(context, File(filePath), callback)
    }

    /**
     * 保存图片到相册
     */
    fun savePhotoToGallery(mContext: Context, file: File, callback: ((Boolean) -> Unit)? = null) {
        val values = ContentValues()
        val resolver: ContentResolver = mContext.contentResolver
        // From Android 10 MediaStore refuses a DATA path outside shared storage; the item is placed
        // by RELATIVE_PATH and its bytes are copied in below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        // The same MIME value is used whatever the file's real format.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*")
        // The item goes under DCIM/ in shared storage.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/")

        //写入添加、修改时间（秒）和拍摄时间（毫秒）
        val value = System.currentTimeMillis() / 1000
        // DATE_ADDED and DATE_MODIFIED are in seconds.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, value)
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, value)
        // DATE_TAKEN is built from the seconds value, so the sub-second part is lost; for example,
        // 12345678 ms becomes 12345 s and then 12345000 ms.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, value * 1000)

        // insert returns the new row's Uri, or null when the provider refuses the row.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        var bis: BufferedInputStream? = null
        var os: OutputStream? = null
        try {
            // The source is opened even when uri is null. A missing source file throws an
            // IOException, which reaches the catch below and reports false.
            bis = BufferedInputStream(Files.newInputStream(file.toPath()))
            os = if (uri != null) resolver.openOutputStream(uri) else null
            if (os != null) {
                val buffer = ByteArray(1024 * 4)
                var len: Int
                // Copies in 4 KB chunks until read returns -1, then flushes before the stream is
                // closed in finally.
                while ((bis.read(buffer).also { len = it }) != -1) {
                    os.write(buffer, 0, len)
                }
                os.flush()
            }
            // The callback runs synchronously on the calling thread. Without a row or an output
            // stream nothing was written, which is a failure.
            callback?.invoke(os != null)
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.invoke(false)
        } finally {
            try {
                // The output is closed before the input, and a close failure is only printed,
                // after the callback has already run.
                os?.close()
                bis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 从视频文件中提取音频并保存为音频文件
     *
     * @param videoPath 视频文件路径
     * @param outputAudioPath 音频文件输出路径
     * @param callback 提取完成后的回调，true为成功，false为失败
     */
    fun extractAudioFromVideo(videoPath: String,
                              outputAudioPath: String,
                              callback: ((Boolean) -> Unit)? = null) {
        var extractor: MediaExtractor? = null
        var muxer: MediaMuxer? = null

        try {
            // 创建MediaExtractor用于读取视频文件
            extractor = MediaExtractor()
            // setDataSource throws an IOException for an unreadable path, which is reported as
            // false through the outer catch.
            extractor.setDataSource(videoPath)

            // 查找音频轨道
            var audioTrackIndex = -1
            var audioFormat: MediaFormat? = null

            // Scans the tracks in order and keeps only the first one whose MIME type starts with
            // "audio/". Any other audio tracks are ignored.
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("audio/") == true) {
                    audioTrackIndex = i
                    audioFormat = format
                    break
                }
            }

            if (audioTrackIndex == -1 || audioFormat == null) {
                // When no audio track exists, the callback gets false and the method returns
                // before a muxer or output file is created. The finally block still releases the
                // extractor.
                callback?.invoke(false)
                return
            }

            // 创建MediaMuxer用于写入音频文件
            muxer = MediaMuxer(outputAudioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            // 添加音频轨道到muxer
            val trackIndex = muxer.addTrack(audioFormat)
            muxer.start()

            // 选择音频轨道
            extractor.selectTrack(audioTrackIndex)

            // 准备缓冲区和ByteBuffer
            val bufferSize = 1024 * 1024 // 1MB缓冲区
            // Each sample is read into this one reused buffer, so a single sample cannot be larger
            // than 1 MB.
            val byteBuffer = ByteBuffer.allocate(bufferSize)

            // 读取音频数据并写入文件
            val bufferInfo = MediaCodec.BufferInfo()

            var sampleSize: Int
            // readSampleData returns the sample's byte count, or a negative value once no samples
            // remain, which ends the loop.
            while (extractor.readSampleData(byteBuffer, 0).also { sampleSize = it } >= 0) {
                bufferInfo.size = sampleSize
                // Each sample keeps its original timestamp and flags, so the output track has the
                // same timing as the source.
                bufferInfo.presentationTimeUs = extractor.sampleTime
                bufferInfo.flags = extractor.sampleFlags

                muxer.writeSampleData(trackIndex, byteBuffer, bufferInfo)
                extractor.advance()
            }

            // 清理资源
            extractor.release()
            // Nulling the extractor stops finally from releasing it a second time.
            extractor = null

            // The file is complete only once the muxer has stopped, so success is reported after
            // stop and a stop failure is reported as a failure.
            try {
                muxer.stop()
                muxer.release()
                callback?.invoke(true)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.invoke(false)
            }
            // Nulling the muxer stops finally from calling stop or release again on a muxer that
            // was already stopped.
            muxer = null
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.invoke(false)
        } finally {
            extractor?.release()
            // A muxer that is still set here failed before its normal stop, so it is stopped and
            // released here. Errors from that step are only printed.
            if (muxer != null) {
                try {
                    muxer.stop()
                    muxer.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 生成filelist.txt文件
     * @param videoPaths 视频文件路径列表
     * @param outputDir 输出目录
     * @return filelist.txt文件的路径
     */
    fun generateFileListTxt(videoPaths: List<String>, outputDir: String): String {
        // Any existing filelist.txt in outputDir is overwritten, and use closes the writer even if
        // a write throws.
        val fileList = File(outputDir, "filelist.txt")
        fileList.bufferedWriter().use { writer ->
            videoPaths.forEach { videoPath ->
                writer.write("file '$videoPath'")
                writer.newLine()
            }
        }
        return fileList.absolutePath
    }

    /**
     * 判断是否支持动态照片
     */
    fun isMotionPhotoSupported(context: Context): Boolean {
        // Build fields are lowercased so that the contains checks below ignore case.
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        val model = Build.MODEL.lowercase()

        // 1. 小米动态照片检测 (Xiaomi/Redmi)
        val isXiaomiDevice = manufacturer.contains("xiaomi") ||
                brand.contains("xiaomi") ||
                brand.contains("redmi") ||
                model.contains("xiaomi") ||
                model.contains("redmi")

        // 2. OPPO动态照片检测
        val isOppoDevice = manufacturer.contains("oppo") ||
                brand.contains("oppo") ||
                model.contains("oppo") ||
                manufacturer.contains("oneplus") ||
                brand.contains("oneplus") ||
                model.contains("oneplus") ||
                manufacturer.contains("realme") ||
                brand.contains("realme") ||
                model.contains("realme")

        // 小米平台的兼容性判断方案
        if (isXiaomiDevice) {
            return try {
                // 使用小米官方API检测
                MiLivePhotoTools.isDeviceSupportLivePhoto()
            } catch (e: Exception) {
                // 备用方案：检查MIUI版本信息
                val miuiVersionName = getSystemProperty("ro.mi.os.version.name")
                val miuiVersion = getSystemProperty("ro.miui.ui.version.name")
                // Support is assumed when either property is non-blank. getSystemProperty returns
                // "" for a missing key or a failed lookup, which counts as unsupported.
                miuiVersionName.isNotBlank() || miuiVersion.isNotBlank()
            }
        }



        if (isOppoDevice) {
            // Strictly greater than UPSIDE_DOWN_CAKE (API 34), so OPPO, OnePlus and realme devices
            // need API 35 or later.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        }

        // 3. Google Pixel动态照片检测
        val isGoogleDevice = manufacturer.contains("google") ||
                brand.contains("google") ||
                model.contains("pixel")

        if (isGoogleDevice) {
            // Strictly greater than S_V2 (API 32), so Pixel and Google devices need API 33 or
            // later.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
        }

        // Any other device uses the same API-35-or-later rule as the OPPO group.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }

    /**
     * 获取系统属性
     */
    private fun getSystemProperty(key: String, defaultValue: String = ""): String {
        return try {
            // android.os.SystemProperties is not part of the public SDK, so it is reached by
            // reflection. Any failure, such as a missing class or method, returns defaultValue.
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getMethod("get", String::class.java, String::class.java)
            // get(key, default) is called statically, so the receiver is null. A non-String or
            // null result also falls back to defaultValue.
            getMethod.invoke(null, key, defaultValue) as? String ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
}
