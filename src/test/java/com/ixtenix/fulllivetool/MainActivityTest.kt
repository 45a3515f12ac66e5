package com.ixtenix.fulllivetool

import android.app.Application
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J2 first-run consent and browse mode, J3 the main shell. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Application>()

    init {
        TestBackend.start()
    }

    @Test
    fun agreeOnTheLaunchScreenLeadsHomeAndStoresFirstInFalse() {
        app.onNodeWithText("同意").performClick()
        app.onNodeWithText("开始创作").assertIsDisplayed()
        assertFalse(Preferences.isFirstIn(context))
        assertFalse(Preferences.isScanMode(context))
    }

    @Test
    fun browseKeepsFirstInAndTheBarSwitchesTabs() {
        app.onNodeWithText("不同意").performClick()
        assertTrue(Preferences.isFirstIn(context))
        assertTrue(Preferences.isScanMode(context))
        app.onNodeWithText("我的").performClick()
        app.onNodeWithText("未登录").assertIsDisplayed()
    }

    @Test
    fun backOnceToastsAndTwiceWithin2SecondsFinishes() {
        app.onNodeWithText("同意").performClick()
        // the clock of a device that has been up for a while
        app.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        var tip: CharSequence? = null
        app.runOnUiThread {
            app.activity.onBackPressedDispatcher.onBackPressed()
            tip = app.activity.findViewById<android.widget.TextView>(R.id.content_tv)?.text
        }
        assertEquals(context.getString(R.string.exit_app_tip), tip)
        assertFalse(app.activity.isFinishing)
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(app.activity.isFinishing)
    }
}
