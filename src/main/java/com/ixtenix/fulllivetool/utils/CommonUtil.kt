/*
 * Gathers app-wide helpers in one object: file paths under the cache, internal and DCIM folders,
 * copying finished photos and videos into the shared gallery through MediaStore, spotting motion
 * photos by their bytes, fonts, bitmaps, clipboard and share intents, stored login state,
 * third-party SDK start-up, a loading popup and an ffmpeg bridge. A gallery save runs scanFile or
 * scanVideoFile, then savePhotoToGallery or saveVideoToGallery. These insert a pending row, copy
 * the bytes through copyFileToMediaStore, set times, clear the pending flag and report through an
 * optional callback. The only mutable state is the font cache and the current loading popup, both
 * held in this object.
 */
package com.ixtenix.fulllivetool.utils

import com.ixtenix.fulllivetool.base.BaseConfig
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.LoginExpiredEvent
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.isEmptyOrElse
import com.ixtenix.fulllivetool.toast
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.qq.e.comm.managers.GDTAdSdk
import com.tencent.bugly.crashreport.CrashReport
import com.xuexiang.xupdate.XUpdate

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.math.min
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus

import rxhttp.RxHttpPlugins

/**
 * Because this is an object, the font cache and the loading popup are shared by every caller for
 * the life of the process.
 */
object CommonUtil {
    
    // 字体缓存，避免重复创建
    private val fontCache = mutableMapOf<String, Typeface?>()

    /**
     * 扫描文件并保存到媒体库
     * @param context 上下文
     * @param filePath 文件路径
     * @param mediaTime 时间戳
     * @param isMotionPhoto 是否是动态照片
     * @param callback 回调函数
     */
    fun scanFile(context: Context, filePath: String, mediaTime: Long, isMotionPhoto: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        // A missing file reports false at once, without touching MediaStore.
        if (!File(filePath).exists()) {
            callback?.invoke(false)
        } else {
            // Only a lowercase .mp4 suffix takes the video path; any other name, including .MP4,
            // is saved as an image.
            if (filePath.endsWith(".mp4")) {
                saveVideoToGallery(context, File(filePath), mediaTime, callback)
            } else {
                // 如果没有明确指定，尝试检测文件是否是动态照片
                val isMotion = isMotionPhoto || isMotionPhotoFile(File(filePath))
                // isMotionPhotoFile reads the file's head and tail, so this check costs extra
                // reads for every image not flagged by the caller.
                savePhotoToGallery(context, File(filePath), mediaTime, isMotion, callback)
            }
        }

    }

    //获取处理后图片缓存文件夹
    fun getRepairCacheDir(context: Context): File {
        // The folder sits in the app's cache directory, which the system may clear when storage
        // runs low; mkdir makes only this one level because cacheDir already exists.
        val path = File(context.cacheDir, "fulllivetool")
        if (!path.exists()) {
            path.mkdir()
        }

        return path
    }

    fun getRandomPhotoCachePath(context: Context): String {
        // The millisecond time plus a five-character random string makes a clash unlikely when two
        // paths are made in the same millisecond; only the path is built, no file is created.
        val file = File(getRepairCacheDir(context), "fulllivetool_" + System.currentTimeMillis() + "_" + StringUtils.getRandomString(5) + ".jpg")
        return file.absolutePath
    }
    /**
     * Same naming as the .jpg variant; only the suffix differs, and the caller must write PNG data
     * for the name to match.
     */
    fun getRandomPhotoPngCachePath(context: Context): String {
        val file = File(getRepairCacheDir(context), "fulllivetool_" + System.currentTimeMillis() + "_" + StringUtils.getRandomString(5) + ".png")
        return file.absolutePath
    }
    fun getRepairFileDir(context: Context): File {
        // Unlike the cache folder, files here stay until the app deletes them or is uninstalled.
        val path = File(context.filesDir, "fulllivetool")
        if (!path.exists()) {
            path.mkdir()
        }

        return path
    }

    fun getFontFileDir(context: Context): File {
        // Downloaded font files are kept in their own folder, apart from other app files.
        val path = File(context.filesDir, "fonts")
        if (!path.exists()) {
            path.mkdir()
        }

        return path
    }


    fun getRandomPhotoFilePath(context: Context): String {
        // Only the path is returned; the file itself is not created.
        val file = File(getRepairFileDir(context), "fulllivetool_photo_" + System.currentTimeMillis() + "_" + StringUtils.getRandomString(5) + ".jpg")
        return file.absolutePath
    }

    fun getFontFilePath(context: Context, alias: String, fontUrl: String? = null): String {
        // The suffix is what follows the last dot of the last path segment, without the query:
        // "a.ttf?v=2" gives "ttf". A segment with no dot gives an empty suffix, which goes to
        // isEmptyOrElse with "ttf" as the alternative.
        val fontSuffix = if(fontUrl.isNullOrBlank()) "ttf" else fontUrl.substringBefore("?").substringAfterLast("/").substringAfterLast(".", "").isEmptyOrElse("ttf")
        // There is no timestamp or random part, so one alias and suffix always map to one path and
        // a font can be found again by alias alone.
        val file = File(getFontFileDir(context), "fulllivetool_font_" + alias +  "." + fontSuffix)
        return file.absolutePath
    }

    fun getRandomVideoFilePath(context: Context): String {
        val file = File(getRepairFileDir(context), "fulllivetool_video_" + System.currentTimeMillis() + "_" + StringUtils.getRandomString(5) + ".mp4")
        return file.absolutePath
    }

    fun getRandomRepairPhotoPath(context: Context, photoUrl: String? = null): String {
        // Same suffix rule as getFontFilePath but with jpg as the fallback: "/a/b.png?s=1" gives
        // png and "/a/b" gives jpg.
        val photoSuffix = if(photoUrl.isNullOrBlank()) "jpg" else photoUrl.substringBefore("?").substringAfterLast("/").substringAfterLast(".", "").isEmptyOrElse("jpg")
        val name = "fulllivetool_${System.currentTimeMillis()}_${StringUtils.getRandomString(5)}.${photoSuffix}"

        //由于安卓11以上存储机制问题，图片保存改到私有目录文件夹下。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later the app's own external DCIM folder is used;
            // getExternalFilesDir returns null when shared storage is unavailable, and then the
            // public DCIM/fulllivetool folder is used.
            val mediaDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) ?: File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "fulllivetool")
            if (!mediaDir.exists()) {
                mediaDir.mkdirs()
            }
            return File(mediaDir, name).absolutePath
        } else {
            val mediaDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "fulllivetool")
            if (!mediaDir.exists()) {
                mediaDir.mkdirs()
            }
            // String joining builds the same kind of path as File(mediaDir, name) does in the
            // branch above.
            return mediaDir.toString() + "/" + name
        }
    }

    /**
     * 根据字体名称获取Typeface，带缓存机制
     * */
    fun getFontByName(context: Context? = null, fontName: String?) : Typeface {
        // A null context or a blank name returns the default face without touching the cache.
        if(context != null && !fontName.isNullOrBlank()){
            // 先从缓存中查找
            var type = fontCache[fontName]
            
            // 如果缓存中没有，则创建并缓存
            if (type == null) {
                try {
                    // Only successful loads are stored, so a name that fails is tried again on
                    // each call rather than cached as the default.
                    type = Typeface.createFromAsset(context.assets, fontName)
                    fontCache[fontName] = type
                } catch (e: Exception) {
                    // 如果创建失败，使用默认字体
                    type = Typeface.DEFAULT
                }
            }
            
            // type cannot be null here, because it came from the cache or from createFromAsset, or
            // was set to DEFAULT in the catch.
            return type!!
        } else {
            return Typeface.DEFAULT
        }
    }

    /**
     * 根据文件路径获取Typeface
     * */
    fun getFontByFile(context: Context? = null, filePath: String?) : Typeface {
        // Nothing is cached here, so each call reads the file again; a missing or unreadable file
        // gives DEFAULT, and the context is only checked, never used.
        if(context != null && !filePath.isNullOrBlank()){
            return try {
                Typeface.createFromFile(filePath)
            } catch (e: Exception) {
                Typeface.DEFAULT
            }
        } else {
            return Typeface.DEFAULT
        }
    }

    fun viewToBitmapWithPixelCopySafe(
        activity: Activity,
        view: View,
        maxWidth: Int,
        maxHeight: Int,
        callback: (Bitmap?) -> Unit
    ) {
        // A view that has not been laid out has zero size, and createBitmap would throw on it, so
        // the callback gets null at once.
        if (view.width <= 0 || view.height <= 0) {
            callback(null)
            return
        }
        
        val loc = IntArray(2)
        // PixelCopy.request takes the source rectangle in window coordinates, so the view's
        // position inside the window is used, not its position on screen.
        view.getLocationInWindow(loc)
        val rect = Rect(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)

        // This is a full-size ARGB_8888 buffer at four bytes per pixel, so a 1080x1920 view takes
        // about 8.3 MB before any scaling.
        val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)

        val window = activity.window
        // Copying from a Window needs API 26. The result arrives later on the main thread through
        // the handler below, so the bitmap is not ready when this method returns.
        PixelCopy.request(
            window,
            rect,
            bitmap,
            { copyResult ->
                if (copyResult == PixelCopy.SUCCESS) {
                    // Scales down to fit within maxWidth by maxHeight, keeping the aspect ratio and
                    // never enlarging. A 1080x1920 view with 540x540 limits comes out 303x540.
                    val result = if (maxWidth > 0 && maxHeight > 0) {
                        val scale = min(1f, min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height))
                        // coerceAtLeast(1) stops a very small scale from giving a zero width or
                        // height, which createScaledBitmap rejects.
                        Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
                    } else {
                        // When either limit is zero or negative, the unscaled capture is returned
                        // as is.
                        bitmap
                    }
                    callback(result)
                } else {
                    // Any other result code gives null, and the code itself is not passed on.
                    callback(null)
                }
            },
            Handler(Looper.getMainLooper())
        )
    }

    /**
     * 添加图片到相册(公有目录：私有目录无法添加到相册)
     *
     * @param mContext   上下文对象
     * @param file 图片文件
     * @param isMotionPhoto 是否是动态照片
     */
    fun savePhotoToGallery(mContext: Context, file: File, createTime: Long, isMotionPhoto: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        // 创建新的媒体文件ContentValues
        val contentValues = ContentValues()
        val contentResolver = mContext.contentResolver
        // Motion photos get an MVIMG_ name built from createTime; other images keep the source
        // file name.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, if (isMotionPhoto) buildMotionPhotoDisplayName(createTime) else file.name)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*")
        // A later put on the same RELATIVE_PATH key replaces this value, because ContentValues
        // keeps one value per key.
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/")
        //加时间
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000) // 添加时间
        // DATE_ADDED and DATE_MODIFIED are stored in seconds and DATE_TAKEN in milliseconds, hence
        // the division: a createTime of 5000 ms stores 5, 5 and 5000.
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, createTime / 1000) // 修改时间
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, createTime) // 以毫秒为单位

        // 根据是否为动态照片设置存储路径
        val relativePath = if (isMotionPhoto) {
            // 动态照片保存到Camera目录
            Environment.DIRECTORY_DCIM + "/Camera"
        } else {
            Environment.DIRECTORY_DCIM
        }
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        // While IS_PENDING is 1, other apps do not see the new row; the flag is cleared only after
        // the copy and EXIF steps succeed.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1) // 设置为挂起状态

        // insert only creates the gallery row and returns its content Uri; the file data is
        // written to that Uri afterwards.
        val imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        // When insert returns null, nothing is written and the callback gets false.
        if (imageUri == null) {
            callback?.invoke(false)
        } else {
            try {
                // 将文件数据写入图片
                copyFileToMediaStore(mContext, file, imageUri)


                // 如果需要，设置 EXIF 数据（仅对非动态照片设置）
                if (!isMotionPhoto) {
                    // setExifData rewrites the stored copy with date tags. Motion photos skip
                    // this, so their bytes stay exactly as copied.
                    setExifData(mContext, imageUri, createTime)
                }

                // 将挂起状态置为 0，表示文件可见
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentResolver.update(imageUri, contentValues, null, null)

                // The path to scan comes from the row's DATA column. No completion listener is
                // given, so the callback below fires before the scan ends.
                MediaScannerConnection.scanFile(
                    mContext,
                    arrayOf(getImagePathFromUri(mContext, imageUri)),
                    arrayOf("image/*"),
                    null,
                )
                callback?.invoke(true)
            } catch (e: Exception) {
                // A failure in the copy, the EXIF step or the update is logged and reported as
                // false.
                e.printStackTrace()
                callback?.invoke(false)
            }
        }
    }

    /**
     * When the resolver returns no output stream, nothing is copied and an IOException is raised,
     * so the save reports failure.
     */
    private fun copyFileToMediaStore(context: Context, sourceFile: File, destinationUri: Uri) {
        (context.contentResolver.openOutputStream(destinationUri) ?: throw IOException("No output stream for $destinationUri")).use { outputStream ->
            FileInputStream(sourceFile).use { inputStream ->
                inputStream.copyTo(outputStream)
            }
        }
    }

    /**
     * 扫描视频文件并保存到媒体库
     * @param context 上下文
     * @param filePath 文件路径
     * @param createTime 创建时间
     * @param callback 回调函数
     */
    fun scanVideoFile(context: Context, filePath: String, createTime: Long, callback: ((Boolean) -> Unit)? = null) {
        // Same existence check as scanFile, but any file type goes straight to the video path.
        if (!File(filePath).exists()) {
            callback?.invoke(false)
        } else {
            saveVideoToGallery(context, File(filePath), createTime, callback)
        }
    }

    /**
     * 添加视频到相册(公有目录：私有目录无法添加到相册)
     *
     * @param mContext   上下文对象
     * @param file 视频文件
     * @param callback  回调函数
     */
    fun saveVideoToGallery(mContext: Context, file: File, createTime: Long, callback: ((Boolean) -> Unit)? = null) {
        // 创建新的媒体文件 ContentValues
        val contentValues = ContentValues()
        val contentResolver = mContext.contentResolver
        // Videos always keep the source file name; there is no motion variant here.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*")
        // This value is replaced by the DIRECTORY_DCIM put below on the same key. DATE_TAKEN uses
        // the Images constant, which names the same column that videos use.
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/")
        //加时间
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000) // 添加时间
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, createTime / 1000) // 修改时间
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, createTime) // 以毫秒为单位
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1) // 设置为挂起状态
        // Inserted into the video collection; a null Uri means no row was made, and the callback
        // gets false.
        val videoUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        if (videoUri == null) {
            callback?.invoke(false)
        } else {
            try {
                // 将文件数据写入视频
                copyFileToMediaStore(mContext, file, videoUri)
                
                // 修改文件的最后修改时间戳（视频使用文件时间戳排序）
                updateVideoFileTimestamp(mContext, videoUri, createTime)
                
                // 将挂起状态置为 0，表示文件可见
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                // Visibility is switched on only after the timestamps are set, so the gallery
                // first sees the row with its final dates.
                contentResolver.update(videoUri, contentValues, null, null)

                MediaScannerConnection.scanFile(
                    mContext,
                    arrayOf(getVideoPathFromUri(mContext, videoUri)),
                    arrayOf("video/*"),
                    null,
                )
                callback?.invoke(true)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.invoke(false)
            }
        }
    }

    /**
     * 更新视频文件的时间戳（视频使用文件最后修改时间排序）
     */
    private fun updateVideoFileTimestamp(context: Context, videoUri: Uri, timestamp: Long) {
        // Errors here are only logged, so a failed time update never fails the save that called
        // it.
        try {
            // 从 MediaStore 获取文件路径
            val videoPath = getVideoPathFromUri(context, videoUri)
            // The path is empty when the row has no DATA value, and then only the MediaStore
            // columns are updated.
            if (videoPath.isNotEmpty()) {
                // 修改文件的最后修改时间
                val file = File(videoPath)
                if (file.exists()) {
                    // setLastModified takes milliseconds, while DATE_MODIFIED below takes seconds.
                    file.setLastModified(timestamp)
                }
            }
            
            // 更新 MediaStore
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000)
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, timestamp)
            context.contentResolver.update(videoUri, contentValues, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 构建动态照片的显示名称
     * 格式：MVIMG_YYYYMMDD_HHMMSS.jpg
     */
    private fun buildMotionPhotoDisplayName(createTime: Long): String {
        // Formatting uses the device's default locale and time zone, so the same createTime can
        // give different names on different devices.
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val date = Date(createTime)
        val timeStr = dateFormat.format(date)
        // The .jpg suffix is fixed, whatever suffix the source file has.
        return "MVIMG_${timeStr}.jpg"
    }

    /**
     * 检测文件是否是动态照片（通过检查文件末尾的 ftyp 盒子）
     * 动态照片文件特征：
     * 1. 以 JPEG 标志开头 (FFD8)
     * 2. 包含 ftyp 盒子（通常在文件末尾）
     */
    fun isMotionPhotoFile(file: File): Boolean {
        // Files under 1 KiB are rejected before any read.
        if (!file.exists() || file.length() < 1024) {
            return false
        }
        
        return try {
            // 方法1：检查文件头，确认是 JPEG 格式
            val headerSize = minOf(file.length(), 256 * 1024).toInt()
            val header = ByteArray(headerSize)
            FileInputStream(file).use { input ->
                var bytesRead = 0
                // read may return fewer bytes than asked, so it loops until the buffer is full or
                // the stream ends.
                while (bytesRead < headerSize) {
                    val result = input.read(header, bytesRead, headerSize - bytesRead)
                    if (result <= 0) break
                    bytesRead += result
                }
            }
            
            // headerSize is at least 1024 at this point, so both index reads are in range.
            if (headerSize < 2 || header[0] != 0xFF.toByte() || header[1] != 0xD8.toByte()) {
                return false // 不是 JPEG 文件
            }
            
            // 方法2：检查文件末尾是否有 ftyp 盒子（动态照片会包含）
            val tailSize = minOf(file.length(), 8 * 1024).toInt()
            val tail = ByteArray(tailSize)
            FileInputStream(file).use { input ->
                // 跳到文件末尾
                input.skip(file.length() - tailSize)
                var bytesRead = 0
                while (bytesRead < tailSize) {
                    val result = input.read(tail, bytesRead, tailSize - bytesRead)
                    if (result <= 0) break
                    bytesRead += result
                }
            }
            
            // 检查是否包含 "ftyp" 字节序列
            containsFtypBox(tail)
        } catch (e: Exception) {
            // Any read error counts as not a motion photo.
            false
        }
    }
    
    /**
     * 检查字节数组中是否包含 ftyp 盒子标识
     */
    private fun containsFtypBox(data: ByteArray): Boolean {
        val pattern = byteArrayOf(0x66.toByte(), 0x74.toByte(), 0x79.toByte(), 0x70.toByte()) // "ftyp"
        // i runs from 0 to size minus 8 and the marker is tested at i+4 to i+7, so a match always
        // has four bytes before it for the box size; an 8 KiB tail gives 8185 start positions. The
        // values of those size bytes are not checked.
        for (i in 0..data.size - pattern.size - 4) {
            // 检查 ftyp 前面应该有 4 字节的大小字段
            if (data[i + 4] == pattern[0] && data[i + 5] == pattern[1] && 
                data[i + 6] == pattern[2] && data[i + 7] == pattern[3]) {
                return true
            }
        }
        return false
    }

    /**
     * 设置图片的 EXIF 数据，包括拍摄时间
     */
    private fun setExifData(context: Context, imageUri: Uri, createTime: Long) {
        try {
            // When no input stream can be opened, the whole edit is skipped without an error.
            context.contentResolver.openInputStream(imageUri)?.use { inputStream ->
                val tempFile = File.createTempFile("temp_image", ".jpg")
                tempFile.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
                // 使用 ExifInterface 设置 EXIF 数据
                val exif = ExifInterface(tempFile).apply {
                    // All three date tags get the same value.
                    setAttribute(ExifInterface.TAG_DATETIME, formatExifDateTime(createTime))
                    setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, formatExifDateTime(createTime))
                    setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, formatExifDateTime(createTime))
                }
                exif.saveAttributes()

                // 将更新后的临时文件写回共享媒体库
                context.contentResolver.openOutputStream(imageUri)?.use { outputStream ->
                    tempFile.inputStream().use { tempInputStream ->
                        tempInputStream.copyTo(outputStream)
                    }
                }
                tempFile.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 格式化 EXIF 日期时间
    private fun formatExifDateTime(createTime: Long): String {
        // EXIF dates put colons between year, month and day; local time is used, and no time-zone
        // offset tag is written.
        val dateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
        return dateFormat.format(Date(createTime))
    }

    // 从 Uri 获取图片的真实文件路径
    private fun getImagePathFromUri(context: Context, uri: Uri): String {
        // DATA holds the absolute path of the stored item.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        // A null cursor or an empty result gives an empty string, never null.
        return cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                it.getString(columnIndex)
            } else {
                ""
            }
        } ?: ""
    }

    // 从 Uri 获取视频的真实文件路径
    private fun getVideoPathFromUri(context: Context, uri: Uri): String {
        // Same lookup as getImagePathFromUri, but on the video DATA column.
        val projection = arrayOf(MediaStore.Video.Media.DATA)
        val cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null)
        return cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                it.getString(columnIndex)
            } else {
                ""
            }
        } ?: ""
    }


    // 工具方法：读取 InputStream 的内容
    fun readRawFile(inputStream: InputStream?): String {
        // Each line is followed by a newline, the last one too, so "a\nb" comes back as "a\nb\n",
        // and "\r\n" line ends become "\n".
        val reader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
        var line: String?
        val stringBuilder = StringBuilder()
        try {
            while (reader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
                stringBuilder.append("\n")
            }
        } catch (e: IOException) {
            // After a read error, the text gathered so far is returned.
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    /**
     * 读取txt文件内容
     *
     * @param strFilePath 要读取的后缀为.txt的文件路径
     * @return 文本内容，路径为空或是文件夹时返回null
     */
    fun readTxtFile(strFilePath: String?): String? {
        if (strFilePath.isNullOrBlank()) {
            return null
        }

        val content = StringBuilder()
        // 打开文件
        val file = File(strFilePath)
        // A directory gives null. A missing or unreadable file is caught below and gives an empty
        // string, not null.
        if (file.isDirectory) {
            return null
        }
        try {
            // use closes the file on a read error too.
            FileInputStream(file).use { instream ->
                val inputReader = BufferedReader(InputStreamReader(instream, StandardCharsets.UTF_8))
                var line: String?
                // 分行读取
                while (inputReader.readLine().also { line = it } != null) {
                    // The same newline rule as readRawFile applies, so the result always ends with
                    // "\n" unless it is empty.
                    content.append(line).append("\n")
                }
            }
        } catch (e: Exception) {
            Log.i("frag", e.message ?: "")
        }
        return content.toString()
    }

    /**
     * 将byte格式的文件转换为File文件格式
     *
     * @param bytes   要解析的byte数组
     * @param outFile 要产生的文件
     * @return 输出的文件
     */
    private fun writeBytes2File(bytes: ByteArray, outFile: File): File {
        val fileChannelOutput = FileOutputStream(outFile).channel
        fileChannelOutput.write(ByteBuffer.wrap(bytes))
        // force(true) writes data and metadata to storage before the channel is closed.
        fileChannelOutput.force(true)
        fileChannelOutput.close()
        return outFile
    }

    fun copyTextToClipboard(context: Context, text: String) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces whatever the clipboard held before.
        val clip = ClipData.newPlainText("text", text)
        clipboard.setPrimaryClip(clip)
    }

    fun getClipboardText(context: Context): String{
        var cliptext = ""
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // No clip, no item, or an item without text all give an empty string; only the first item
        // is read.
        clipboard.primaryClip?.apply {

            if(itemCount < 1) return@apply

            cliptext = getItemAt(0).text?.toString() ?: ""
        }

        return cliptext
    }

    // 判断手机目标应用是否存在
    private fun isPkgInstalled(context: Context, pkgName: String): Boolean {
        return try {
            // Any installed package gives true; a missing one throws NameNotFoundException, which
            // becomes false.
            val packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            packageInfo != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 从文件路径获取Bitmap
     * @param path 文件路径
     * @param maxSide 最大边长限制（像素），默认5000
     */
    fun getBitmapFromFile(path: String, maxSide: Int = 5000): Bitmap? {
        try {
            val file = File(path)
            if (!file.exists()) {
                return null
            }
            
            // 先获取图片尺寸信息，不解码实际内容
            val options = BitmapFactory.Options()
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)

            // 计算采样率，避免加载过大的图片
            val longSide = maxOf(options.outWidth, options.outHeight)
            var inSample = 1
            // Doubles until the long side fits: a 12000-pixel side with maxSide 5000 goes 12000,
            // 6000, 3000, so inSample is 4. If the bounds decode fails, outWidth is -1 and
            // inSample stays 1.
            while (longSide / inSample > maxSide) {
                inSample *= 2
            }

            // 使用计算好的采样率加载图片
            options.inJustDecodeBounds = false
            options.inSampleSize = inSample
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inMutable = true  // 确保图片可编辑
            
            // Returns null when the file cannot be decoded; because sampling goes in powers of
            // two, the long side can end up as little as half of maxSide.
            return BitmapFactory.decodeFile(path, options)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 跳转应用外部浏览器
     *
     * @param context
     * @param url
     */
    fun openExternalWeb(context: Context, url: String?, callback: ((Boolean)->Unit)?=null) {
        // A blank URL shows a toast and returns without calling the callback.
        if (url.isNullOrBlank()) {
            Toast.makeText(context, "跳转链接为空！", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // Surrounding spaces are trimmed before parsing. If no app can open the URL,
            // startActivity throws, and the catch turns that into a toast and false.
            intent.data = Uri.parse(url.trim())
            context.startActivity(intent)
            callback?.invoke(true)
        } catch (e: Exception) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
            callback?.invoke(false)
        }
    }

    /**
     * 清除用户信息
     * @param context
     */
    fun clearUserInfo(context: Context) {
        // Resets the login flag, level, stored user JSON and token, then tells listeners through
        // RefreshUserInfoEvent(false); the stored device id is kept.
        Preferences.setIsLogin(context, false)
        Preferences.setUserLevel(context, 0)
        Preferences.setUserInfo(context, "")
        Preferences.setToken(context, "")
        EventBus.getDefault().post(RefreshUserInfoEvent(false))
    }

    fun handleLoginExpired(message: String? = null) {
        // Only posts LoginExpiredEvent with the optional message; stored login data is not touched
        // here.
        EventBus.getDefault().post(LoginExpiredEvent(message))
    }

    /**
     * 初始化用户信息
     * @param context
     */
    fun initUserInfo(context: Context, bean: UserBean?) {
        // Updates only when a login is already recorded, so it refreshes data but cannot log a
        // user in; the token is left as it is.
        if (bean != null && Preferences.isLogin(context)) {
            // A null or blank deviceId keeps the device id already stored.
            bean.deviceId?.takeIf { it.isNotBlank() }?.let {
                Preferences.setDeviceId(context, it)
            }
            Preferences.setUserInfo(context, Gson().toJson(bean))
            Preferences.setIsLogin(context, true)
            Preferences.setUserLevel(context, bean.vip ?: 0)
        }
    }

    fun saveUserInfo(context: Context, bean: UserBean){
        // Unlike initUserInfo, this stores the token and sets the login flag with no check; a null
        // vip is stored as level 0.
        Preferences.setUserInfo(context, Gson().toJson(bean))
        Preferences.setToken(context, bean.token)
        Preferences.setIsLogin(context, true)
        Preferences.setUserLevel(context, bean.vip ?: 0)
        bean.deviceId?.takeIf { it.isNotBlank() }?.let {
            Preferences.setDeviceId(context, it)
        }
    }

    //初始化第三方sdk
    fun initSDK(context: Application){

        // Connect, read and write timeouts are each 300 seconds.
        val client = OkHttpClient.Builder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .cookieJar(object : CookieJar {
                // Cookies live only in memory, keyed by host, and are lost when the process ends.
                // Each response replaces that host's whole list.
                // OkHttp saves and loads cookies from several threads at once.
                private val cookieStore = ConcurrentHashMap<String, List<Cookie>>()

                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    cookieStore[url.host] = cookies
                }

                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    return cookieStore[url.host] ?: ArrayList()
                }
            }) //启用Cookie
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS).build()
        // Every POST built through RxHttp gets the header map from StringUtils; other methods get
        // no extra headers.
        RxHttpPlugins.init(client).setOnParamAssembly { param -> //获取请求对象
            if (param.method.isPost) {

                param.addAllHeader(StringUtils.getRequestHeaderMap(context))
            }

        }

        //先初始化 xupdate，参数只是环境配置
        XUpdate.get()
            .debug(false)
            .isWifiOnly(false)
            .isGet(false)
            .isAutoMode(false)
            .params(ParamsString().param.toMap())
            .setOnUpdateFailureListener { error -> //非2004错误，等于2004是已经是最新版本
                if (error.code != 2004) {
                    Logger.t("frag").i("xUpdate----error---->" + error.detailMsg)
                }
            }
            .setIUpdateParser(CustomUpdateParse(context))
            .supportSilentInstall(false) //设置是否支持静默安装
            .setIUpdateHttpService(OKHttpUpdateHttpService(true)) //这个必须设置！实现网络请求功能。
            .init(context)
        // Starts a version check at once against getLatestVersion, which relies on the XUpdate
        // init call above having run first.
        XUpdate.newBuild(context).updateUrl(BaseApi.getLatestVersion).update()

        //获取设备id
        StringUtils.getDeviceID(context)

        // initWithoutStart registers the media id, and start follows; both start callbacks do
        // nothing.
        GDTAdSdk.initWithoutStart(context, BaseConfig.YLH_MEDIA_ID);
        GDTAdSdk.start(object : GDTAdSdk.OnStartListener {
            override fun onStartSuccess() {
            }

            override fun onStartFailed(e: Exception) {
            }
        })


        // 初始化bugly
        CrashReport.initCrashReport(context, BaseConfig.BUGLY_ID, false)
        // The channel is set after Bugly is initialised; the false argument above turns Bugly's
        // debug mode off.
        CrashReport.setAppChannel(context, StringUtils.getChannelName(context))
    }

    /**
     * 分享文本
     * @param context
     * @param text 分享的文本
     */
    fun shareText(context: Context, text: String){
        // Uses the send action directly, without a chooser; if no activity can receive it,
        // startActivity throws.
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.setType("text/plain")
        context.startActivity(intent)
    }


    /**
     * * 单个文件分享
    创建分享意图：使用 Intent.ACTION_SEND 创建一个分享意图。
    设置文件类型：通过 setType 设置文件的 MIME 类型。
    传递文件内容：使用 putExtra 将文件的 URI 传递给意图。
    启动意图：如果设备上有可以处理该意图的应用，启动分享。
     * @param context
     * @param filePath
     * @param isPhoto
     */
    fun shareSingleFile(context: Context, filePath: String, isPhoto: Boolean = true){
        // The authority must match the FileProvider declared for this package. A path outside its
        // configured roots throws IllegalArgumentException, which is not caught here.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(filePath))
        val intent: Intent = Intent(Intent.ACTION_SEND).apply {
            type = if(isPhoto) "image/*" else "video/*" // 设置MIME类型

            putExtra(Intent.EXTRA_STREAM, uri)// 添加图片的URI
            putExtra(Intent.EXTRA_SUBJECT, "图片分享") // 设置分享主题
            putExtra(Intent.EXTRA_TEXT, "将我分享给：") // 设置分享文本
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 添加权限标志
        }

        val shareIntent = Intent.createChooser(intent, "分享到")

        // Each activity matching the chooser intent is granted read access to the Uri in advance,
        // in addition to the flag on the inner intent.
        val resInfoList = context.packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)

        for (resolveInfo in resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        }

        // The inner intent is checked, not the chooser, so the toast appears only when no app
        // accepts this MIME type.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(shareIntent)
        } else {
            Toast.makeText(context, "没有找到可以分享的应用", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 多图或多视频分享
     * 循环文件列表：遍历文件列表，将每个文件的 URI 添加到 ArrayList 中。
    设置意图启动ACTION_SEND：使用 Intent.ACTION_SEND_MULTIPLE 创建一个新的意图，支持多文件分享。
    设置文件类型：通过 setType 设置文件的 MIME 类型。传递文件内容：使用 putParcelableArrayListExtra 将多个文件的 URI 传递给意图。
    启动意图：如果设备上有可以处理该意图的应用，启动分享。
     */
    fun shareMultipleFiles(context: Context, files: List<String>) {
        // One Uri per path, in list order.
        val uris = ArrayList<Uri>()
        files.forEach { path ->
            uris.add(getFileUri(context, File(path)))
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "*/*" // 设置为任意类型
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 添加 URI 读取权限
        }
        val shareIntent = Intent.createChooser(intent, "分享到")

        // 检查是否有应用可以处理
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(shareIntent)
        } else {
            Toast.makeText(context, "没有找到可以分享的应用", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 获取 URI
     * */
    private fun getFileUri(context: Context, file: File): Uri {
        return try {
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        } catch (e: IllegalArgumentException) {
            Log.e("CommonUtil", "FileProvider 错误，文件路径: ${file.absolutePath}", e)
            Uri.fromFile(file)
        }
    }

    /**
     * 跳转应用市场
     * */
    fun skipToAppStore(context: Context, pkgName: String = context.packageName){
        try {
            val uri = Uri.parse("market://details?id=$pkgName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK is required because the application context, not an Activity, starts it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.applicationContext.startActivity(intent)
        } catch (e: Exception) {
            context.toast( "找不到应用市场。")

        }
    }

    /**
     * 保存bitmap到文件
     * @param context 上下文
     * @param bitmap 要保存的Bitmap
     * @param savePath 保存路径
     * @param callback 保存结果回调，失败时返回空字符串
     */
    fun saveBitmapToFile(context: Context, bitmap: Bitmap?, savePath: String? = null, callback:((String)->Unit)? = null) {
        // A null bitmap reports an empty path, the same as a failed save.
        if (bitmap == null) {
            callback?.invoke("")
            return
        }
        try {
            // Without a given path, a new one from getRandomRepairPhotoPath is used.
            val path = if(savePath.isNullOrBlank()) getRandomRepairPhotoPath(context) else savePath
            // use closes the stream on the error path too.
            BufferedOutputStream(FileOutputStream(File(path))).use { bos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
            }
            // The callback runs on the caller's thread after the stream is closed.
            callback?.invoke(path)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.invoke("")
        }
    }


    /**
     * 保存bitmap到文件
     * @param bitmap 要保存的Bitmap
     * @param savePath 保存路径
     */
    fun saveBitmapToFile(bitmap: Bitmap?, savePath: String?) : File?{
        // A null bitmap or a blank path gives null before any file is opened.
        if (bitmap == null) {
            return null
        }
        if(savePath.isNullOrBlank()) {
            return null
        }

        try {
            val bos = BufferedOutputStream(FileOutputStream(File(savePath)))
            // JPEG at quality 100 is written whatever suffix the path has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            bos.flush()
            bos.close()

        } catch (e: Exception) {
           return null
        }
        // Returns a new File object for the same path.
        return File(savePath)
    }

    /**
     * 保存png图片
     * */
    fun saveBitmapToPngFile(bitmap: Bitmap?, savePath: String?) : File? {
        if (bitmap == null) {
            return null
        }
        if(savePath.isNullOrBlank()) {
            return null
        }

        try {
            val bos = BufferedOutputStream(FileOutputStream(File(savePath)))
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            bos.flush()
            bos.close()

        } catch (e: Exception) {
            return null
        }
        return File(savePath)
    }

    /**
     * 复制文件
     * */
    fun copyFile(srcPath: String?, destPath: String?, callback: ((Boolean) -> Unit)?): Boolean {
        // Blank paths return false without calling the callback.
        if (srcPath.isNullOrBlank() || destPath.isNullOrBlank()) {
            return false
        }

        val sourceFile = File(srcPath)
        val destFile = File(destPath)

        try {
            // createNewFile returns false when the destination already exists, so an existing file
            // is never overwritten; this exit also skips the callback.
            if(!destFile.createNewFile()){
                return false
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        var inChannel: FileChannel? = null
        var outChannel: FileChannel? = null
        var copied = false

        try {
            inChannel = FileInputStream(sourceFile).channel
            outChannel = FileOutputStream(destFile).channel

            // 使用transferTo方法进行文件复制
            inChannel.transferTo(0, inChannel.size(), outChannel)
            // copied lets the finally block send true once both channels are closed, while the try
            // still returns true.
            copied = true
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            // On an IOException the callback gets false here, and the method falls through to
            // return false.
            callback?.invoke(false)
        } finally {
            try {
                inChannel?.close()
                outChannel?.close()
                if (copied) {
                    callback?.invoke(true)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return false
    }

    /**
     * 获取图片信息 宽高
     * */
    fun getImageSizeWithFilePath(filePath: String): Pair<Int, Int>? {
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // A bounds-only decode loads no pixels; an undecodable file leaves width and height at
            // -1, which gives null.
            BitmapFactory.decodeFile(filePath, options)
            
            val width = options.outWidth
            val height = options.outHeight
            
            return if (width > 0 && height > 0) {
                Pair(width, height)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 检查当前 API 版本是否支持动态图片
     */
    fun isMotionPhotoSupported(context: Context): Boolean {
        // Delegates unchanged to FileCommonUtil.
        return FileCommonUtil.isMotionPhotoSupported(context)
    }

    /**
     * Holds the popup currently shown, or null.
     */
    private var loadingPopup: BasePopupView? = null

    /** 显示加载框（同一时间只有一个） */
    fun showLoading(context: Context, text: String) {
        // Any popup already shown is dismissed first, so these two methods never hold more than
        // one at a time.
        hideLoading()
        // A tap outside does not close the popup; hideLoading does.
        loadingPopup = XPopup.Builder(context).dismissOnTouchOutside(false).asLoading(text).show()
    }

    fun hideLoading() {
        loadingPopup?.dismiss()
        // The field is cleared even when there was nothing to dismiss, so a second hideLoading
        // call does nothing.
        loadingPopup = null
    }

    /** 交给 ffmpeg 执行，输出文件非空才算成功 */
    internal suspend fun runFFmpeg(cmd: Array<out String?>, outputPath: String): Boolean = suspendCancellableCoroutine { cont ->
        FFmpegCommand.runCmd(cmd, object : IFFmpegCallBack {
            override fun onStart() {}
            override fun onProgress(progress: Int, pts: Long) {}
            override fun onCancel() = cont.resume(false)
            // Completion alone is not success: a missing output file has length 0, which gives
            // false.
            override fun onComplete() = cont.resume(File(outputPath).length() > 0)
            override fun onError(errorCode: Int, errorMsg: String?) {
                // The error code and message are only logged; callers just see false.
                Logger.t("frag").i("ffmpeg error------>$errorCode $errorMsg")
                cont.resume(false)
            }
        })
    }
}
