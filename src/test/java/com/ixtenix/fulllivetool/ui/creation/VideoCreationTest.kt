/*
 * Drives VideoCreationActivity and VideoRemoveAudioActivity on a 4-second 320x240 clip with a
 * sine-wave audio track, built with the ffmpeg command given to run. AnyMediaStore is registered
 * under MediaStore's authority and accepts every insert as row 1. The resolver shadow sends
 * whatever is written to row 1 into `saved`, so each save ends up in a file that durationMs or
 * ffprobe can measure. Each activity is started from `host`, and the intent it recorded is then
 * launched with ActivityScenario. Compose semantics (texts and content descriptions) are polled
 * with timeouts while conversions run.
 */
package com.ixtenix.fulllivetool.ui.creation

import com.ixtenix.fulllivetool.durationMs
import com.ixtenix.fulllivetool.run
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.core.view.descendants
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.activity.VideoCreationActivity
import com.ixtenix.fulllivetool.activity.VideoRemoveAudioActivity
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** The video editor, and video remove-audio, on a real video made with ffmpeg. */
@RunWith(RobolectricTestRunner::class)
class VideoCreationTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new instance for every test, so every test gets its own temp directory.
     * removeFiles deletes it afterwards.
     */
    private val dir = Files.createTempDirectory("video").toFile()
    private val saved = File(dir, "saved.mp4")
    /**
     * Only used as the caller of each activity's start(...), so the started intent can be read
     * from its shadow.
     */
    private val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val video = File(dir, "in.mp4").also {
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4", "-f", "lavfi", "-i",
            "sine=duration=4", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", it.path)
    }

    @Before
    fun mediaStore() {
        // Robolectric's FakeMediaProvider refuses CommonUtil's "video/*" MIME type: this one takes any row, and the
        // bytes written to row 1 go to [saved].
        Robolectric.setupContentProvider(AnyMediaStore::class.java, MediaStore.AUTHORITY)
        // Row 1 matches the id that AnyMediaStore.insert hands back, so the app's write after an
        // insert reaches `saved`.
        shadowOf(app.contentResolver).registerOutputStream(
            ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), FileOutputStream(saved))
    }

    @After
    fun removeFiles() {
        dir.deleteRecursively()
    }

    /**
     * Every insert returns row 1, update reports one row changed, query returns no cursor and
     * delete reports nothing removed.
     */
    class AnyMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, 1)
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 1
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    fun theEditorSavesTheTrimmedRangeAtTwiceTheSpeed() {
        // The retriever shadow answers with the real file's duration and frames at the editor's thumbnail times.
        val durationMs = durationMs(video)!!
        // Metadata is stored as text, the form in which the retriever returns
        // METADATA_KEY_DURATION.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "$durationMs")
        // fps = 10000/durationMs spreads 10 frames over the clip. For example, 4000 ms gives 2.5
        // fps, one frame every 400 ms, written as 1.png to 10.png.
        run("ffmpeg", "-v", "error", "-i", video.path, "-vf", "fps=${10_000.0 / durationMs}", "-frames:v", "10", "$dir/%d.png")
        for (i in 0 until 10) {
            // Frame times are in microseconds: for 4000 ms, frame i sits at 400_000 * i µs. The
            // file index is i + 1 because the ffmpeg output numbering starts at 1.
            ShadowMediaMetadataRetriever.addFrame(video.path, durationMs * 1000 / 10 * i, BitmapFactory.decodeFile("$dir/${i + 1}.png"))
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        VideoCreationActivity.start(host, video.path)
        // start(...) only records the intent on the host's shadow; launching it is what creates
        // the editor.
        val scenario = ActivityScenario.launch<VideoCreationActivity>(shadowOf(host).nextStartedActivity)

        // The "Start" handle appears once the editor has loaded, and the time label then shows the
        // 4-second clip.
        waitFor("Start", byDescription = true)
        compose.onNodeWithText("0:00/0:04").assertExists()

        // Both handles are dragged inwards, unevenly, so the range starts and ends inside the video.
        compose.onNodeWithContentDescription("Start").performTouchInput { swipeRight(centerX, centerX + 120f) }
        compose.onNodeWithContentDescription("End").performTouchInput { swipeLeft(centerX, centerX - 40f) }

        // Opens the speed dialog and picks 2.0x. The speed stays chosen for the later conversion.
        compose.onNodeWithText("变速").performClick()
        compose.onNodeWithText("2.0x").performClick()
        val firstMs = convertAtTheChosenSpeed()
        // The selected length must be more than a second short of the full clip, which shows the
        // two drags moved the handles inwards.
        assertTrue(firstMs < durationMs - 1000)
        // The range changes after that conversion; the same speed confirmed again converts the new range.
        compose.onNodeWithContentDescription("End").performTouchInput { swipeLeft(centerX, centerX - 80f) }
        compose.onNodeWithText("变速").performClick()
        // No speed is tapped this time; confirming the dialog again converts the range shortened
        // by the extra 80 px drag.
        val selectedMs = convertAtTheChosenSpeed()
        // The extra drag must cut the selection by more than 300 ms.
        assertTrue(selectedMs < firstMs - 300)

        // The save result is read from the activity's content_tv text. The saved length must be
        // half the selected length, because of the 2.0x speed.
        compose.onNodeWithContentDescription("下载").performClick()
        compose.waitUntil(20_000) { sneakerText(scenario) == "已保存到相册" }
        // within the dialog's rounding and the frame or two that ffmpeg's encoder adds (25 fps)
        assertEquals(selectedMs / 2, durationMs(saved)!!.toDouble(), 150.0)

        // Leaving the editor while it plays releases its player.
        compose.onNodeWithContentDescription("播放").performClick()
        // Captured inside onActivity so the player can still be checked after the scenario closes.
        var player: GSYVideoPlayer? = null
        // single() requires exactly one GSYVideoPlayer in the window's view tree.
        scenario.onActivity { player = (it.window.decorView as ViewGroup).descendants.filterIsInstance<GSYVideoPlayer>().single() }
        scenario.close()
        // A playing player that is back in CURRENT_STATE_NORMAL after close shows that leaving the
        // editor reset it.
        assertEquals(GSYVideoPlayer.CURRENT_STATE_NORMAL, player!!.currentState)
    }

    /** Confirms the open speed dialog and waits for the conversion; returns the selected length it told ("选中 2.6s"). */
    private fun convertAtTheChosenSpeed(): Double {
        // The dialog text is read before confirming, because the dialog and its text disappear
        // once the conversion starts.
        val dialogText = compose.onNodeWithText("原视频", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text][0].text
        // Confirms the dialog; the wait on the next line lasts until no node contains 原视频, i.e.
        // the dialog has closed, for up to 30 s.
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("原视频", substring = true).fetchSemanticsNodes().isEmpty() }
        // For example, "选中 2.6s" gives 2.6 * 1000 = 2600.0. The !! throws if the dialog text has
        // no such number.
        return Regex("选中 ([0-9.]+)s").find(dialogText)!!.groupValues[1].toDouble() * 1000
    }

    @Test
    fun removeAudioSavesTheVideoWithoutItsSound() {
        // Same pattern as the editor: start from the host, then launch the recorded intent.
        VideoRemoveAudioActivity.start(host, video.path)
        val scenario = ActivityScenario.launch<VideoRemoveAudioActivity>(shadowOf(host).nextStartedActivity)

        waitFor("保存相册")
        compose.onNodeWithText("保存相册").performClick()
        compose.waitUntil(20_000) { sneakerText(scenario) == "已保存到相册" }
        // ffprobe prints one codec_type per stream, so the bare output "video" means the saved
        // file has no audio stream left.
        assertEquals("video", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", saved.path).trim())
    }

    /**
     * Polls for up to 30 s until at least one node has the text, or the content description when
     * byDescription is true.
     */
    private fun waitFor(text: String, byDescription: Boolean = false) = compose.waitUntil(30_000) {
        (if (byDescription) compose.onAllNodesWithContentDescription(text) else compose.onAllNodesWithText(text))
            .fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onActivity runs the block before it returns, so `text` is filled in by then. The result is
     * null while the activity has no content_tv view.
     */
    private fun <A : Activity> sneakerText(scenario: ActivityScenario<A>): String? {
        var text: String? = null
        scenario.onActivity { text = it.findViewById<TextView>(R.id.content_tv)?.text?.toString() }
        return text
    }
}
