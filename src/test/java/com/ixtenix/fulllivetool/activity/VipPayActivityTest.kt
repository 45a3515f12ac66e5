/*
 * Tests the membership purchase screen against the test back end. The file also holds two helpers
 * used by other test files: loginForTest logs a user in and saves it as the app does, and
 * sneakerText reads the last Sneaker toast on an activity. Each test logs in by visitor or WeChat
 * code and waits for the meal list to render. It then checks the selected meal, the bind popup, an
 * unpaid order after a WeChat success event, and a meal with a blank id.
 */
package com.ixtenix.fulllivetool.activity

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backendstub.BackendServer
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.TestBackend
import com.ixtenix.fulllivetool.base.RxHttpHelper
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.WxPayEvent
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.waitUntil
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logs a user in through the back-end stand-in (login path, id param and value) and stores it as the app does. */
fun loginForTest(app: Application, path: String, key: String, id: String = "t" + System.nanoTime()): UserBean {
    // Both calls repeat on every login, but the lazy server starts only once per JVM.
    TestBackend.start()
    CommonUtil.initSDK(app)
    var user: UserBean? = null
    // id defaults to "t" plus nanoTime, so each call makes a new user unless a fixed id is passed.
    // The callback only captures the user; saving happens after the wait, on the test thread.
    RxHttpHelper.postBean<UserBean>(path, { add(key, id) }, { user = this })
    waitUntil { user != null }
    CommonUtil.saveUserInfo(app, user!!)
    return user!!
}

/** Text of the latest Sneaker toast shown on [act], if any. */
fun sneakerText(act: Activity) = act.findViewById<ViewGroup>(android.R.id.content).children
    .mapNotNull { it.findViewById<TextView>(R.id.content_tv) }.lastOrNull()?.text?.toString()

@RunWith(RobolectricTestRunner::class)
class VipPayActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun open(loginPath: String, key: String): Activity {
        loginForTest(app, loginPath, key)
        var act: Activity? = null
        ActivityScenario.launch(VipPayActivity::class.java).onActivity { act = it }
        // The screen loads its meals from the back end, so the test waits until a known meal label
        // is shown.
        waitUntil { runCatching { compose.onNodeWithText("永久会员").assertExists() }.isSuccess }
        return act!!
    }

    @Test
    fun listsTheMealsWithTheRecommendedOneSelected() {
        open("app/auth/loginByVisitor", "visitorOpenId")
        compose.onNodeWithText("月度会员").assertExists()
        // onNode fails unless exactly one node is selected, and that node must carry the
        // recommended meal's text.
        compose.onNode(isSelected()).assert(hasText("年度会员"))
    }

    @Test
    fun payingWithoutWeChatOpenIdOpensTheBindPopup() {
        open("app/auth/loginByVisitor", "visitorOpenId")
        // A visitor login has no WeChat open id, so paying opens the bind popup instead.
        compose.onNodeWithText("立即支付").performScrollTo().performClick()
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        popup.findViewById<View>(R.id.wx_login_layout).performClick()
        // No WeChat app is installed under Robolectric, so the bind option only shows a toast.
        assertEquals("未安装微信！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun successFromWeChatThenUnpaidOrderQueryShowsNotPaidAndKeepsLevel0() {
        val act = open("app/auth/loginByWeiXin", "code")
        compose.onNodeWithText("立即支付").performScrollTo().performClick()
        // The private prepay id is read by reflection; a non-empty value means the order was
        // created.
        val prepayId = VipPayActivity::class.java.getDeclaredField("currentPrepayId").apply { isAccessible = true }
        waitUntil { (prepayId.get(act) as String).isNotEmpty() }
        // Posting WxPayEvent directly imitates WeChat's callback. The activity then queries the
        // order, which the back end reports as unpaid.
        EventBus.getDefault().post(WxPayEvent(100))
        waitUntil { sneakerText(act)?.contains("订单未支付") == true }
        // The user level stays 0 because the order was never paid.
        assertEquals(0, Preferences.getUserLevel(act))
    }

    @Test
    fun aMealWithBlankIdToasts() {
        val dataFile = System.getProperty("backendstub.data")
        // The copy blanks only the id of meal m1; the main back end keeps its own data.
        val data = File(dataFile).readText().replace("\"id\": \"m1\"", "\"id\": \"\"")
        val file = File.createTempFile("data", ".json").apply { writeText(data) }
        val main = TestBackend.start()
        // The property is set before the second server starts, so only that server reads the
        // changed copy.
        System.setProperty("backendstub.data", file.path)
        val other = BackendServer.start(0)
        // loginForTest calls TestBackend.start, which no longer touches this property once the
        // shared server exists, so the app talks to the second server.
        System.setProperty("fulllivetool.baseUrl", other.baseUrl())
        try {
            val act = open("app/auth/loginByWeiXin", "code")
            // The tapped meal must be the one whose id was blanked, so paying shows the blank-id
            // toast at once.
            compose.onNodeWithText("月度会员").performClick()
            compose.onNodeWithText("立即支付").performScrollTo().performClick()
            assertEquals("套餐ID为空！", sneakerText(act))
        } finally {
            System.setProperty("fulllivetool.baseUrl", main)
            System.setProperty("backendstub.data", dataFile)
            other.stop()
        }
    }
}
