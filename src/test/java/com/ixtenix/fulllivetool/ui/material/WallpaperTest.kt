/*
 * Tests the wallpaper tab, album list, wallpaper detail and collection screens against
 * TestBackend, whose base URL is used to build media addresses. Screens are opened by running the
 * app's start(...) on a plain host ComponentActivity and then launching the intent recorded on the
 * application's shadow. Counts of nodes with a given text or content description are polled with
 * waitUntil while pages load. The collection test logs in as a new visitor, collects two items
 * through the detail screen and then checks and changes them from the collection screen. The save
 * test routes MediaStore writes into a byte stream.
 */
package com.ixtenix.fulllivetool.ui.material

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.TestBackend
import com.ixtenix.fulllivetool.activity.CollectionActivity
import com.ixtenix.fulllivetool.activity.WallpaperAlbumListActivity
import com.ixtenix.fulllivetool.activity.WallpaperDetailActivity
import com.ixtenix.fulllivetool.base.RxHttpHelper
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.waitUntil
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import java.io.ByteArrayOutputStream
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

/** Wallpaper tab, album list, wallpaper detail and my collection against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * start() returns the base URL; the field initializer runs once per test instance.
     */
    private val baseUrl = TestBackend.start()

    @Before
    fun setUp() = CommonUtil.initSDK(app)

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun cards(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size
    /**
     * Pops the oldest recorded intent, so each test calls it right after the action that starts an
     * activity.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity
    /**
     * Lazy, so the host launches only in tests that use it.
     */
    private val host by lazy { ActivityScenario.launch(ComponentActivity::class.java) }

    /** Runs the app's start(...) from an activity and launches the activity it started. */
    private fun <T : ComponentActivity> launch(start: (Activity) -> Unit): ActivityScenario<T> {
        // The start lambda runs on the host; the caller picks T to match the activity it starts.
        host.onActivity(start)
        return ActivityScenario.launch(nextStarted())
    }

    @Test
    fun theTabListsTheCategoriesPagesAlbumsAndATapOpensTheDetail() {
        host.onActivity { it.setContent { MaterialScreen() } }
        waitUntil { count("动态精选") == 1 }
        listOf("推荐", "风景", "纯色").forEach { compose.onNodeWithText(it).assertExists() }
        // The first "静态壁纸" card opens the detail at index 1.
        compose.onAllNodesWithText("静态壁纸")[0].performClick()
        val detail = nextStarted()
        assertEquals(WallpaperDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1, detail.getIntExtra("extra_index", -1))

        // The eighth daily wallpaper isn't shown yet; it appears only after the vertical list
        // scrolls to index 9.
        assertEquals(0, count("每日壁纸8"))
        // Requiring a vertical axis range picks the vertical list, not other nodes that can scroll
        // to an index.
        compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToIndex(9)
        waitUntil { count("每日壁纸8") == 1 }
    }

    @Test
    fun theAlbumListShowsTheAlbumsWallpapers() {
        launch<WallpaperAlbumListActivity> { WallpaperAlbumListActivity.start(it, "晚霞", 14) }
        waitUntil { count("实况壁纸") == 1 && count("静态壁纸") == 1 }
        compose.onNodeWithText("实况壁纸").performClick()
        assertEquals(WallpaperDetailActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun collectingInTheDetailListsTheItemInMyCollectionAndUncollectingRemovesIt() {
        var user: UserBean? = null
        // A nanoTime-based openId makes a new visitor, so the collection starts empty.
        RxHttpHelper.postBean<UserBean>("app/auth/loginByVisitor", { add("visitorOpenId", "collector${System.nanoTime()}") }, {
            CommonUtil.saveUserInfo(app, this)
            user = this
        })
        // The login callback runs asynchronously; this waits until it has saved the user.
        waitUntil { user != null }
        // type 1 with an mp4 address is the live item; type 0 is the still item.
        val live = WallpaperItem(id = 101, type = 1, resDatas = WallpaperResourceData(androidResUrl = baseUrl + "media/live_sample.mp4"))
        val still = WallpaperItem(id = 103, type = 0)
        // Index 1 (still) is collected first, then index 0 (live); use() closes each scenario
        // before the next opens.
        for (index in listOf(1, 0)) {
            launch<WallpaperDetailActivity> { WallpaperDetailActivity.start(it, listOf(live, still), index, "专辑") }.use { scenario ->
                compose.onNodeWithText("收藏").performClick()
                waitUntil { count("已收藏") == 1 }
                // On the live item the detail's video player is playing.
                if (index == 0) scenario.onActivity { assertEquals(GSYVideoPlayer.CURRENT_STATE_PLAYING, player(it.window.decorView)!!.currentState) }
            }
        }

        launch<CollectionActivity> { CollectionActivity.start(it) }
        waitUntil { cards("实况壁纸") == 1 && cards("静态壁纸") == 1 }
        compose.onAllNodesWithContentDescription("静态壁纸")[0].performClick()
        val detail = nextStarted()
        // The still card opens the detail at index 1, with item 103 in the second slot of the
        // list.
        assertEquals(1, detail.getIntExtra("extra_index", -1))
        assertEquals(103L, detail.getParcelableArrayListExtra<WallpaperItem>("extra_items")!![1].id)
        ActivityScenario.launch<WallpaperDetailActivity>(detail).use {
            compose.onNodeWithText("已收藏").performClick()
            // Tapping "已收藏" removes the still item, and the collection drops to the live card
            // only.
            waitUntil { cards("静态壁纸") == 0 && cards("实况壁纸") == 1 }
        }
    }

    /**
     * Depth-first search that returns the view itself if it is a GSYVideoPlayer, otherwise the
     * first one among its descendants, or null.
     */
    private fun player(view: View): GSYVideoPlayer? =
        view as? GSYVideoPlayer ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { player(g.getChildAt(it)) } }

    @Test
    fun savingWritesTheImageToMediaStore() {
        // An image address with a processing query, as object stores give them
        val url = baseUrl + "media/wallpaper_red.jpg?x-oss-process=image/resize,w_1080"
        val out = ByteArrayOutputStream()
        // Robolectric's FakeMediaProvider refuses the "image/*" MIME type that CommonUtil gives (a device's MediaStore
        // takes it); with no provider the resolver records the insert and hands row 1's bytes to [out].
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null)
        // Row 1's address is built as text and matches the row id the shadow resolver gives the
        // insert.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), out)
        launch<WallpaperDetailActivity> {
            WallpaperDetailActivity.start(it, listOf(WallpaperItem(id = 102, type = 0, resDatas = WallpaperResourceData(picUrl = url))), 0, "专辑")
        }
        compose.onNodeWithText("保存").performClick()
        // Waits until the label reads "保存" again and bytes have arrived.
        waitUntil { count("保存") == 1 && out.size() > 0 }
        // single() requires exactly one insert.
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        // The display name must end in .jpg even though the URL ends in a query.
        assertTrue(insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg"))
        // Compared with the bytes fetched from the same URL, query included.
        assertArrayEquals(URL(url).readBytes(), out.toByteArray())
    }
}
