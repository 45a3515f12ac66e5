/*
 * Runs MainActivity in a Compose test rule against the test back end and checks the launch consent
 * choice, the bottom bar, the double back press to exit and account deletion. Each test taps
 * Compose nodes by their visible text and reads the outcome from Preferences. Screens started by
 * intent are launched by the test itself with ActivityScenario, because Robolectric only records
 * started intents. The back end is started in init, so its URL is set before the rule launches the
 * activity.
 */
package com.ixtenix.fulllivetool

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.descendants
import androidx.test.core.app.ActivityScenario
import com.ixtenix.fulllivetool.activity.PersonInfoActivity
import com.ixtenix.fulllivetool.activity.VisitorLoginActivity
import org.robolectric.shadows.ShadowDialog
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

/** First-run consent and browse mode, the main shell, and account deletion as the Profile tab shows it. */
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
        // Consent clears both the first-run flag and browse mode, which the assertions below read.
        app.onNodeWithText("同意").performClick()
        app.onNodeWithText("开始创作").assertIsDisplayed()
        assertFalse(Preferences.isFirstIn(context))
        assertFalse(Preferences.isScanMode(context))
    }

    @Test
    fun browseKeepsFirstInAndTheBarSwitchesTabs() {
        // Declining enters browse mode while keeping the first-run flag set.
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
        // The 10 s advance comes after the UI is idle, so the back presses below happen at a
        // looper clock of at least 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        var tip: CharSequence? = null
        app.runOnUiThread {
            // Back presses go through the dispatcher on the UI thread. The tip is read from the
            // content_tv view in the same block, right after the first press.
            app.activity.onBackPressedDispatcher.onBackPressed()
            tip = app.activity.findViewById<android.widget.TextView>(R.id.content_tv)?.text
        }
        assertEquals(context.getString(R.string.exit_app_tip), tip)
        assertFalse(app.activity.isFinishing)
        // A second press with no clock advance falls inside the 2 s window named by the test, so
        // the activity finishes.
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun deletingTheAccountFromPersonInfoLeavesTheProfileTabLoggedOut() {
        app.onNodeWithText("同意").performClick()
        app.onNodeWithText("我的").performClick()
        app.onNodeWithText("未登录").performClick()
        app.onNodeWithText("游客登录").performClick()
        // The visitor login screen is launched from the intent MainActivity recorded. Its login
        // fills Preferences, which the wait below polls.
        ActivityScenario.launch<VisitorLoginActivity>(shadowOf(app.activity).nextStartedActivity)
        waitUntil { Preferences.isLogin(context) }
        val name = Preferences.getUserInfo(context)!!.nickName!!
        // The profile tab shows the new nickname only after it recomposes, so the lookup is
        // retried until it succeeds or waitUntil times out.
        waitUntil { runCatching { app.onNodeWithText(name).assertExists() }.isSuccess }
        app.onNodeWithText(name).performClick()
        var info: Activity? = null
        ActivityScenario.launch<PersonInfoActivity>(shadowOf(app.activity).nextStartedActivity).onActivity { info = it }
        // The delete confirmation is a view dialog, so its button is found by text among the
        // Button descendants of the latest dialog's decor view.
        app.onNodeWithText("注销账号").performClick()
        (ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup).descendants.filterIsInstance<Button>()
            .first { it.text == "立即注销" }.performClick()
        // PersonInfoActivity finishes once the deletion is done; the idle wait then lets the main
        // screen recompose to the logged-out label.
        waitUntil { info!!.isFinishing }
        app.waitForIdle()
        app.onNodeWithText("未登录").assertIsDisplayed()
    }
}
