package com.ixtenix.fulllivetool

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.nio.file.Files

/** Runs a program (ffmpeg, ffprobe) and returns its output; fails on a non-zero exit. */
fun run(vararg cmd: String): String {
    val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
    val out = p.inputStream.bufferedReader().readText()
    check(p.waitFor() == 0) { out }
    return out
}

fun durationMs(file: File): Long? = runCatching {
    (run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.path).trim().toDouble() * 1000).toLong()
}.getOrNull()

fun hasAudio(file: File) = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.path).contains("audio")

/** A 3 s 320x240 test video with a tone. */
fun makeVideo(dir: File): File = File(dir, "in_${System.nanoTime()}.mp4").also {
    run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=3", "-f", "lavfi", "-i",
        "sine=duration=3", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", it.path)
}

/**
 * MediaMetadataRetriever for tests: answers from the real file with ffprobe/ffmpeg as a device's decoder would
 * (Robolectric's own shadow only knows values registered beforehand, and the app's cache files are named at run time).
 */
@Implements(MediaMetadataRetriever::class)
class FfmpegRetrieverShadow {
    private var path: String? = null

    @Implementation
    protected fun setDataSource(path: String) { this.path = path }

    @Implementation
    protected fun setDataSource(context: Context, uri: Uri) { path = uri.path }

    @Implementation
    protected fun extractMetadata(key: Int): String? =
        if (key == MediaMetadataRetriever.METADATA_KEY_DURATION) path?.let { durationMs(File(it))?.toString() } else null

    @Implementation
    protected fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? {
        val png = File.createTempFile("frame", ".png")
        return runCatching {
            run("ffmpeg", "-v", "error", "-y", "-ss", "${timeUs / 1e6}", "-i", path!!, "-frames:v", "1", png.path)
            png.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        }.getOrNull().also { png.delete() }
    }
}

/** A MediaStore for tests (Robolectric has none): rows in memory, each row's bytes in the file its DATA column names. */
class TestMediaStore : ContentProvider() {
    val rows = LinkedHashMap<Long, ContentValues>()
    private val dir by lazy { Files.createTempDirectory("media").toFile() }

    fun file(row: ContentValues) = File(row.getAsString(MediaColumns.DATA))

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // As on a device, a DATA path outside shared storage is refused.
        values?.getAsString(MediaColumns.DATA)?.let { require(it.startsWith(Environment.getExternalStorageDirectory().path)) { "$it is not in shared storage" } }
        val id = rows.size + 1L
        rows[id] = ContentValues(values).apply { put(MediaColumns.DATA, File(dir, "$id").path) }
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        rows[ContentUris.parseId(uri)]?.putAll(values) ?: return 0
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(projection).apply { rows[ContentUris.parseId(uri)]?.let { row -> addRow(projection!!.map { row.get(it) }) } }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(rows[ContentUris.parseId(uri)]!!), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null
}
