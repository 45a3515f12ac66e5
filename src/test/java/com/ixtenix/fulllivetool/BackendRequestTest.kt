/*
 * Drives the app's HTTP helpers against the test back end under Robolectric. A visitor login
 * yields a token, a profile refresh with that token returns the same user, and a refresh with an
 * unknown token makes the app post LoginExpiredEvent on EventBus. waitUntil bridges the
 * asynchronous replies by pumping the main looper, where the callbacks land.
 */
package com.ixtenix.fulllivetool

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixtenix.fulllivetool.base.RxHttpHelper
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.LoginExpiredEvent
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Polls the main looper until [done] holds (network answers come on other threads). */
fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
    // seconds * 1000 is Int arithmetic, widened when added to the Long clock; the default 20 gives
    // a 20000 ms deadline.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Idling the main looper runs the callbacks posted to it; without this, done() would never
        // see their results.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The app's request code against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendRequestTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set by onExpired once the test registers this instance on EventBus.
     */
    private var expired: LoginExpiredEvent? = null

    @Subscribe
    fun onExpired(event: LoginExpiredEvent) { expired = event }

    @Test
    fun visitorLoginThenRefreshWithTheTokenAndAnUnknownTokenExpires() {
        TestBackend.start()
        CommonUtil.initSDK(app)
        var user: UserBean? = null
        RxHttpHelper.postBean<UserBean>("app/auth/loginByVisitor", { add("visitorOpenId", "androidtest0001") }, {
            // Saving the user first lets the later refresh run as this logged-in user.
            CommonUtil.saveUserInfo(app, this)
            user = this
        })
        waitUntil { user != null }
        assertNotNull(user!!.token)

        var refreshed: UserBean? = null
        CommonHttpUtil.refreshUserInfo(app) { refreshed = it }
        waitUntil { refreshed != null }
        assertEquals(user!!.nickName, refreshed!!.nickName)

        // Registering only now keeps this instance out of the earlier steps; unregistering at the
        // end stops it from receiving later events.
        EventBus.getDefault().register(this)
        // An unknown token makes the back end refuse the refresh, which the app reports as
        // LoginExpiredEvent.
        Preferences.setToken(app, "unknown")
        CommonHttpUtil.refreshUserInfo(app)
        waitUntil { expired != null }
        EventBus.getDefault().unregister(this)
    }
}
