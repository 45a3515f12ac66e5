/*
 * Robolectric test: with TestMediaStore registered under the MediaStore authority,
 * notifyFileToAlbum on a three-byte cache file must report success through its callback, leave one
 * row whose DATE_TAKEN is in epoch milliseconds, and store the file's bytes unchanged.
 */
package com.ixtenix.fulllivetool.utils

import android.app.Application
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.TestMediaStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileCommonUtilTest {
    @Test
    fun aPhotoSavedToTheAlbumKeepsItsDateTakenInMilliseconds() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val media = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        val photo = File(app.cacheDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        var saved: Boolean? = null
        // The asserts read saved right after this call, so the callback must have run by then;
        // otherwise saved stays null and the check fails.
        FileCommonUtil.notifyFileToAlbum(app, photo.path) { saved = it }
        // single() fails unless exactly one row was inserted.
        val row = media.rows.values.single()
        assertEquals(true, saved)
        // A DATE_TAKEN in seconds would be about a thousand times smaller than currentTimeMillis,
        // far outside the 5000 ms tolerance.
        assertEquals(System.currentTimeMillis().toDouble(), row.getAsLong(MediaStore.MediaColumns.DATE_TAKEN).toDouble(), 5000.0)
        assertArrayEquals(photo.readBytes(), media.file(row).readBytes())
    }
}
