/*
 * Tests Link2LiveActivity against TestBackend: a link is put on the clipboard, pasted with the
 * "粘贴" button and submitted, and the test checks which activity, if any, starts. open()
 * initialises the SDK, launches the screen, waits until it is composed and keeps the
 * ActivityScenario in `scenario` so a test can close it. One test holds the IO work on a
 * TestScheduler so the screen can be left in the middle of the download.
 */
package com.ixtenix.fulllivetool.ui.link2live

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.TestBackend
import com.ixtenix.fulllivetool.activity.Link2LiveActivity
import com.ixtenix.fulllivetool.activity.VideoExportActivity
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.waitUntil
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class Link2LiveScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<Link2LiveActivity>

    /**
     * The order is backend, SDK, then launch. The activity is captured so its started intents can
     * be read after the screen is closed.
     */
    private fun open(): Activity {
        TestBackend.start()
        CommonUtil.initSDK(app)
        var act: Activity? = null
        scenario = ActivityScenario.launch(Link2LiveActivity::class.java).onActivity { act = it }
        // The "使用说明" text marks the screen as composed and ready for taps.
        waitUntil { runCatching { compose.onNodeWithText("使用说明").assertExists() }.isSuccess }
        return act!!
    }

    @Test
    fun aKnownLinkIsDownloadedAndHandedToTheVideoExport() {
        val act = open()
        // The link is surrounded by other text; a matching start below shows the URL is still
        // found inside it.
        CommonUtil.copyTextToClipboard(app, "看看这个视频 https://v.example.com/share/live001 复制打开")
        compose.onNodeWithText("粘贴").performClick()
        compose.onNodeWithText("提交").performClick()
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(VideoExportActivity::class.java.name, intent.component?.className)
        // The path is relative to the working directory. Equal bytes show the backend's sample
        // file reached the export screen unchanged.
        val sample = File("stubs/backend/media/live_sample.mp4").readBytes()
        assertArrayEquals(sample, File(intent.getStringExtra("extra_video_uri")!!).readBytes())
    }

    @Test
    fun leavingWhileTheVideoDownloadsStartsNothing() {
        val act = open()
        // Requests wait for the test scheduler, so the download is still running when the user leaves.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            CommonUtil.copyTextToClipboard(app, "https://v.example.com/share/live001")
            compose.onNodeWithText("粘贴").performClick()
            compose.onNodeWithText("提交").performClick()
            // The first triggerActions runs only the work queued so far, leaving the download
            // still running when the scenario closes; the second run lets it finish.
            io.triggerActions()
            shadowOf(Looper.getMainLooper()).idle()
            scenario.close()
            io.triggerActions()
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            RxJavaPlugins.reset()
        }
        // Checked after finally, so the schedulers are reset even when the wait fails.
        assertNull(shadowOf(act).nextStartedActivity)
    }

    @Test
    fun anEmptyFieldDoesNothing() {
        val act = open()
        // The button is disabled; the click is still sent to show that it opens no dialog and
        // starts nothing.
        compose.onNodeWithText("提交").assertIsNotEnabled().performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(act).nextStartedActivity)
    }
}
