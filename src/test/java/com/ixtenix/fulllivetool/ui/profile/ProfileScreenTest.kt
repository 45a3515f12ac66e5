/*
 * Tests ProfileScreen on a plain ComponentActivity, covering visitor login through the login
 * dialog, a failed login, the WeChat QR login, logout and logout after a 401. Most tests reach a
 * logged-in state either through VisitorLoginActivity or with loginForTest, then poll for texts to
 * appear. The class itself subscribes to LoginExpiredEvent only during the 401 test and clears the
 * stored user.
 */
package com.ixtenix.fulllivetool.ui.profile

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.TestBackend
import com.ixtenix.fulllivetool.activity.VisitorLoginActivity
import com.ixtenix.fulllivetool.activity.loginForTest
import com.ixtenix.fulllivetool.event.LoginExpiredEvent
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Sets the composable on the activity the rule launched.
     */
    private fun showProfile() = compose.setContent { ProfileScreen() }

    private fun waitForText(text: String) = waitUntil { runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess }

    /** What MainActivity does with LoginExpiredEvent: clear the local user. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginExpired(event: LoginExpiredEvent) = CommonUtil.clearUserInfo(app)

    @Test
    fun visitorLoginFromTheLoginDialogShowsTheUserOnTheProfile() {
        TestBackend.start()
        CommonUtil.initSDK(app)
        showProfile()
        compose.onNodeWithText("未登录").performClick()
        compose.onNodeWithText("游客登录").performClick()
        // The dialog records the intent on the rule's activity, and launching it runs the visitor
        // login.
        ActivityScenario.launch<VisitorLoginActivity>(shadowOf(compose.activity).nextStartedActivity)
        waitUntil { Preferences.isLogin(app) }
        val user = Preferences.getUserInfo(app)!!
        // The stored token and device id must match the values inside the stored user info.
        assertEquals(user.token, Preferences.getToken(app))
        assertEquals(user.deviceId, Preferences.getDeviceId(app))
        waitForText(user.nickName!!)
        compose.onNodeWithText("普通用户").assertExists()
    }

    @Test
    fun aFailedVisitorLoginShowsItsMessage() {
        val base = TestBackend.start()
        CommonUtil.initSDK(app)
        System.setProperty("fulllivetool.baseUrl", "http://127.0.0.1:9/")
        try {
            ActivityScenario.launch(VisitorLoginActivity::class.java)
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            System.setProperty("fulllivetool.baseUrl", base)
        }
        // The toast text carries the failed address, and nothing was saved as logged in.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"))
        assertFalse(Preferences.isLogin(app))
    }

    @Test
    fun weChatQrLoginShowsTheWeChatSdksAnswer() {
        TestBackend.start()
        CommonUtil.initSDK(app)
        showProfile()
        compose.onNodeWithText("未登录").performClick()
        compose.onNodeWithText("微信扫码登录").performClick()
        // No WeChat server is reachable here: the SDK answers with its network error.
        waitForText("网络异常，请重试")
    }

    @Test
    fun logOutClearsTheUser() {
        // loginForTest returns the user, and its nickName is shown on the profile.
        val user = loginForTest(app, "app/auth/loginByVisitor", "visitorOpenId")
        showProfile()
        compose.onNodeWithText(user.nickName!!).assertExists()
        // Scrolls first, since the logout entry may sit below the visible area.
        compose.onNodeWithText("退出登录").performScrollTo().performClick()
        compose.onNodeWithText("未登录").assertExists()
        assertFalse(Preferences.isLogin(app))
        assertNull(Preferences.getUserInfo(app))
    }

    @Test
    fun a401AnswerLogsOut() {
        val user = loginForTest(app, "app/auth/loginByVisitor", "visitorOpenId")
        showProfile()
        compose.onNodeWithText(user.nickName!!).assertExists()
        // Registered before the refresh so the 401's LoginExpiredEvent reaches onLoginExpired.
        EventBus.getDefault().register(this)
        // The test shows that a refresh with the token "expired" ends logged out: onLoginExpired
        // clears the user and the profile shows "未登录".
        Preferences.setToken(app, "expired")
        CommonHttpUtil.refreshUserInfo(app)
        waitForText("未登录")
        EventBus.getDefault().unregister(this)
        assertFalse(Preferences.isLogin(app))
        // Clearing the user empties the stored token as well.
        assertTrue(Preferences.getToken(app).isEmpty())
    }
}
