/*
 * Tests the Home tab inside MainActivity, which the compose rule launches for every test. Each
 * test first calls show, which sets up the backend, the popup record, the login and the
 * permissions, clears PictureSelector's click throttle, agrees on the launch screen and waits for
 * the tool list. A gallery pick is imitated by calling the listener that the screen stored in
 * PictureSelector's config. nextStarted then drains the activity's started intents until one
 * targets the expected class. The popup test swaps RxJava's IO scheduler for trampoline and
 * restores the defaults in finally.
 */
package com.ixtenix.fulllivetool.ui.home

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.ixtenix.fulllivetool.FfmpegRetrieverShadow
import com.ixtenix.fulllivetool.MainActivity
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.TestBackend
import com.ixtenix.fulllivetool.activity.GifExportActivity
import com.ixtenix.fulllivetool.activity.Link2LiveActivity
import com.ixtenix.fulllivetool.activity.VideoCreationActivity
import com.ixtenix.fulllivetool.activity.VideoExportActivity
import com.ixtenix.fulllivetool.activity.loginForTest
import com.ixtenix.fulllivetool.activity.sneakerText
import com.ixtenix.fulllivetool.bean.PopData
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.run
import com.ixtenix.fulllivetool.waitUntil
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The Home tab as MainActivity shows it once the launch screen is agreed to. */
@RunWith(RobolectricTestRunner::class)
// a phone's height, so the tools the tests tap lie above MainActivity's bottom bar
@Config(shadows = [FfmpegRetrieverShadow::class], qualifiers = "w411dp-h891dp")
class HomeScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Every step runs before the "同意" click, because the Home tab only appears after the launch
     * screen is agreed to. show then waits until the "实况去声音" tool is on screen.
     */
    private fun show(login: Boolean, popupShownToday: Boolean = true) {
        TestBackend.start()
        // Recording the popup as shown just now keeps it from opening during tests that don't
        // expect it.
        if (popupShownToday) shownPopupAt(System.currentTimeMillis())
        if (login) loginForTest(app, "app/auth/loginByVisitor", "visitorOpenId")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // PictureSelector ignores a pick within 600 ms of the last one (by the test clock, which restarts).
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1000L)
        compose.onNodeWithText("同意").performClick()
        waitText("实况去声音")
    }

    /**
     * assertExists throws while the node is missing, and runCatching turns that into a boolean for
     * polling.
     */
    private fun waitText(text: String) = waitUntil { runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess }

    /**
     * Scrolls the tool into view first, so tools below the fold can be tapped too.
     */
    private fun clickTool(title: String) = compose.onNodeWithText(title).performScrollTo().performClick()

    /** What the gallery would hand back: the picked file, to the listener the screen passed to PictureSelector. */
    private fun pick(file: File) {
        // Only realPath is set, and the tests show that the screens read the picked file from it.
        val media = LocalMedia().apply { realPath = file.path }
        // The listener is stored when a tool opens the picker, so this must follow that click.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
    }

    /**
     * Copies the raw test123 resource into the app's external files directory, overwriting the
     * copy on each call.
     */
    private fun sampleVideo(): File = File(app.getExternalFilesDir(null), "clip.mp4").apply {
        app.resources.openRawResource(R.raw.test123).use { input -> outputStream().use { input.copyTo(it) } }
    }

    /**
     * Stores a one-item JSON list: popup "pop1" last shown at `time`.
     */
    private fun shownPopupAt(time: Long) = Preferences.setPopData(app, Gson().toJson(listOf(PopData("pop1", time))))

    private fun nextStarted(cls: Class<*>): Intent {
        var found: Intent? = null
        waitUntil(120) {
            // generateSequence pops started intents until none are left and keeps the first whose
            // class matches; earlier intents of other classes are dropped.
            generateSequence { shadowOf(compose.activity).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
                ?.let { found = it }
            found != null
        }
        return found!!
    }

    @Test
    fun theToolListShowsTheBackEndsTools() {
        show(login = false)
        // The tool titles and the banner text come from TestBackend's answers.
        compose.onNodeWithText("视频去声音").assertExists()
        compose.onNodeWithText("开始您的创意之旅").assertExists()
    }

    @Test
    fun aToolClickInBrowseModeToastsAndLoggedOutOpensTheLoginDialog() {
        show(login = false)
        // In browse mode a tool tap only shows a toast and no dialog; once browse mode is off, the
        // same tap opens the login dialog.
        Preferences.setScanMode(app, true)
        clickTool("视频转GIF")
        assertEquals("浏览模式，不能使用哦！", sneakerText(compose.activity))
        compose.onNode(isDialog()).assertDoesNotExist()
        Preferences.setScanMode(app, false)
        clickTool("视频转GIF")
        compose.onNode(isDialog()).assertExists()
    }

    @Test
    fun video2gifOpensTheGifExportWithThePickedVideo() {
        show(login = true)
        clickTool("视频转GIF")
        val video = sampleVideo()
        pick(video)
        // The GIF tool passes the picked path through unchanged.
        assertEquals(video.path, nextStarted(GifExportActivity::class.java).getStringExtra("extra_video_uri"))
    }

    @Test
    fun theStartCardUploadsConvertsAndOpensTheEditorWithTheConvertedVideo() {
        show(login = true)
        compose.onNodeWithText("开始创作").performClick()
        val video = sampleVideo()
        pick(video)
        val path = nextStarted(VideoCreationActivity::class.java).getStringExtra("extra_video_uri")!!
        // The start card hands the editor a different file, converted to H.264 video.
        assertNotEquals(video.path, path)
        assertEquals("h264", run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=codec_name", "-of", "csv=p=0", path).trim())
    }

    @Test
    fun video2liveUploadsConvertsAndOpensTheExportWithTheConvertedVideo() {
        show(login = true)
        clickTool("一键视频转Live图")
        pick(sampleVideo())
        val intent = nextStarted(VideoExportActivity::class.java)
        val path = intent.getStringExtra("extra_video_uri")!!
        // The Live-photo path hands the export screen a file with HEVC video.
        assertEquals("hevc", run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=codec_name", "-of", "csv=p=0", path).trim())
    }

    @Test
    fun link2liveOpensTheLinkPage() {
        show(login = true)
        clickTool("链接转Live图")
        nextStarted(Link2LiveActivity::class.java)
    }

    @Test
    fun thePopupShowsOnceWithinItsInterval() {
        show(login = false, popupShownToday = false)
        // With no popup recorded, the popup opens at launch.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val first = ShadowDialog.getLatestDialog()
        first.dismiss()
        // Requests run on the calling thread here, so each answer is in once the main looper is idle.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            CommonHttpUtil.getHomePop(compose.activity)
            shadowOf(Looper.getMainLooper()).idle()
            // The latest dialog is still the first one, so no new popup opened within the
            // interval.
            assertEquals(first, ShadowDialog.getLatestDialog())
            // Last shown two days ago: past the 1-day interval, so it shows again.
            shownPopupAt(System.currentTimeMillis() - 2 * 86_400_000L)
            CommonHttpUtil.getHomePop(compose.activity)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing)
        } finally {
            // Restores the default schedulers even when an assertion fails, so later tests are
            // unaffected.
            RxJavaPlugins.reset()
        }
    }
}
