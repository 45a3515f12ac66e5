/*
 * Exercises the video, live photo and GIF export activities end to end. ffmpeg makes the input
 * files, FfmpegRetrieverShadow answers metadata and frame requests from them, and TestMediaStore,
 * registered under the MediaStore authority, keeps what the app saves. Each test logs a visitor
 * in, starts an export screen from a plain host activity, follows the recorded intents with
 * ActivityScenario, taps save through tapSave, then checks the stored rows and bytes. A visitor id
 * that the gate does not free must get FunAuthBottomPopup and leave the store empty.
 */
package com.ixtenix.fulllivetool.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.FfmpegRetrieverShadow
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.TestBackend
import com.ixtenix.fulllivetool.TestMediaStore
import com.ixtenix.fulllivetool.base.RxHttpHelper
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.durationMs
import com.ixtenix.fulllivetool.hasAudio
import com.ixtenix.fulllivetool.makeVideo
import com.ixtenix.fulllivetool.run
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.views.FunAuthBottomPopup
import com.ixtenix.fulllivetool.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.test.StandardTestDispatcher
import java.io.File

/** The export activities on real media made with ffmpeg, saved into a test MediaStore behind the funAuth gate. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [FfmpegRetrieverShadow::class])
class ExportActivitiesTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher()) // effects resume on the main thread, as in the app
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var media: TestMediaStore
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // Each test gets a fresh provider, so the rows counted by saved() start empty.
        media = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        // A bare ComponentActivity serves only as the Activity passed to the start helpers.
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        TestBackend.start()
        CommonUtil.initSDK(app)
    }

    private fun login(visitorOpenId: String) {
        var user: UserBean? = null
        RxHttpHelper.postBean<UserBean>("app/auth/loginByVisitor", { add("visitorOpenId", visitorOpenId) }, {
            CommonUtil.saveUserInfo(app, this)
            user = this
        })
        waitUntil { user != null }
    }

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        // Polls Robolectric's started-activity queue for up to 60 s. Each call takes the head of
        // the queue, so a given intent is returned only once.
        compose.waitUntil(60_000) { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /**
     * A row counts as saved once IS_PENDING is 0. Rows still pending, or rows inserted without
     * IS_PENDING, give a value other than 0 and are left out.
     */
    private fun saved() = media.rows.values.filter { it.getAsInteger(MediaColumns.IS_PENDING) == 0 }

    /**
     * Runs the started export screen to its save button and taps it; [done] tells when the save has happened.
     * With [rotate] the screen is recreated while it processes, as a rotation does.
     */
    private fun tapSave(intent: Intent, rotate: Boolean = false, done: () -> Boolean) = ActivityScenario.launch<Activity>(intent).use {
        // Recreation waits for the 10% progress label, so it happens while processing is running.
        if (rotate) {
            compose.waitUntil(60_000) { compose.onAllNodesWithText("正在制作中…10%").fetchSemanticsNodes().isNotEmpty() }
            it.recreate()
        }
        compose.waitUntil(60_000) { compose.onAllNodesWithText("保存相册").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("保存相册").performClick()
        // done is polled with the main looper pumped, for up to 30 s.
        waitUntil(30, done)
    }

    @Test
    fun videoBecomesALivePhotoWhoseVideoLiveExportSavesAtTheSameLength() {
        login("androidvip000001")
        // The 3 s video is trimmed from 500 to 2500 ms, so it should export at 2500 - 500 = 2000
        // ms, the length checked below within 100 ms.
        VideoExportActivity.start(host, makeVideo(app.cacheDir).path, 500, 2500, null)
        tapSave(nextStarted()) { saved().size == 1 }
        val photo = saved()[0]
        assertEquals("DCIM/Camera", photo.getAsString(MediaColumns.RELATIVE_PATH))
        assertTrue(photo.getAsString(MediaColumns.DISPLAY_NAME).matches(Regex("MVIMG_\\d{8}_\\d{6}\\.jpg")))
        val bytes = media.file(photo).readBytes()
        // The bytes FF D8 are the JPEG start-of-image marker, and the XMP text marks the file as a
        // motion photo.
        assertTrue(bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())
        assertTrue(String(bytes, Charsets.ISO_8859_1).contains("GCamera:MotionPhoto=\"1\""))

        // The saved photo is exported back to video, using the path of the file in the store.
        LiveExportActivity.start(host, media.file(photo).path)
        tapSave(nextStarted()) { saved().size == 2 }
        val video = saved()[1]
        assertEquals("DCIM", video.getAsString(MediaColumns.RELATIVE_PATH))
        assertEquals(2000.0, durationMs(media.file(video))!!.toDouble(), 100.0)
        assertTrue(hasAudio(media.file(video)))
    }

    /** A motion photo as phones write it: a JPEG with an MP4 appended. */
    private fun motionPhoto(): File {
        val video = makeVideo(app.cacheDir)
        val cover = File(app.cacheDir, "cover.jpg")
        run("ffmpeg", "-v", "error", "-y", "-i", video.path, "-frames:v", "1", cover.path)
        // The cover bytes come first and the whole MP4 follows, so the video sits after the JPEG
        // data.
        return File(app.cacheDir, "MVIMG_test.jpg").apply { writeBytes(cover.readBytes() + video.readBytes()) }
    }

    @Test
    fun livePhotoHandsOnToGifExportWhichSavesAGif() {
        login("androidvip000001")
        LiveExportActivity.startForGif(host, motionPhoto().path)
        // The first screen hands on to a second one; the inner nextStarted catches that second
        // intent before the scenario closes.
        val gif = ActivityScenario.launch<Activity>(nextStarted()).use { nextStarted() }
        assertEquals(GifExportActivity::class.java.name, gif.component!!.className)
        tapSave(gif) { saved().size == 1 }
        val row = saved()[0]
        assertTrue(row.getAsString(MediaColumns.DISPLAY_NAME).matches(Regex("GIF_\\d{8}_\\d{6}\\.gif")))
        assertEquals("DCIM", row.getAsString(MediaColumns.RELATIVE_PATH))
        // A GIF file starts with the GIF89a signature.
        assertEquals("GIF89a", String(media.file(row).readBytes(), 0, 6))
    }

    @Test
    fun livePhotoRemoveAudioHandsOnToAMutedLivePhotoAndDropsTheTempVideoAfterARotation() {
        login("androidvip000001")
        LiveExportActivity.startRemoveAudio(host, motionPhoto().path)
        val next = ActivityScenario.launch<Activity>(nextStarted()).use { nextStarted() }
        // The handed-on intent carries a temporary video path; after the save and the rotation,
        // that file must be gone.
        val temp = File(next.getStringExtra("extra_video_uri")!!)
        tapSave(next, rotate = true) { saved().size == 1 }
        assertFalse(temp.exists())
        val bytes = media.file(saved()[0]).readBytes()
        // The MP4 starts 4 bytes before the first ftyp text, at the size field of the ftyp box, so
        // the copy runs from there to the end.
        val mp4 = File(app.cacheDir, "out.mp4").apply { writeBytes(bytes.copyOfRange(String(bytes, Charsets.ISO_8859_1).indexOf("ftyp") - 4, bytes.size)) }
        // Removing the audio keeps the full 3 s length.
        assertEquals(3000.0, durationMs(mp4)!!.toDouble(), 100.0)
        assertFalse(hasAudio(mp4))
    }

    @Test
    fun aUserTheGateDoesNotFreeGetsThePopupAndNoFile() {
        login("androidtest0008")
        VideoExportActivity.startRemoveAudio(host, makeVideo(app.cacheDir).path)
        var popup: View? = null
        tapSave(nextStarted()) {
            // Each poll inspects the first child of the latest dialog's content, until that child
            // is the auth popup.
            popup = ShadowDialog.getLatestDialog()?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
            popup is FunAuthBottomPopup
        }
        assertEquals(View.VISIBLE, popup!!.findViewById<View>(R.id.auth_vip_layout).visibility)
        // Tapping the ad option and letting Compose go idle must still leave the store with no
        // rows.
        popup!!.findViewById<View>(R.id.auth_ad_layout).performClick()
        compose.waitForIdle()
        assertTrue(media.rows.isEmpty())
    }
}
