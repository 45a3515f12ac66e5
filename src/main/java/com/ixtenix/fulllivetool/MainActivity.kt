package com.ixtenix.fulllivetool

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.ixtenix.fulllivetool.base.RxHttpHelper
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.event.LoginExpiredEvent
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : ComponentActivity() {
    private var profileRefreshTrigger: MutableIntState = mutableIntStateOf(0)
    private val logoutInProgress = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            FullLiveToolTheme {
                MainScreen(profileRefreshTrigger = profileRefreshTrigger)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another activity.
        CommonHttpUtil.refreshUserInfoOnly(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshUserInfoEvent) {
        if (!isLogin()) return

        profileRefreshTrigger.value++
        event.message?.let { toast(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginExpiredEvent(event: LoginExpiredEvent) {
        // Events that arrive while logged out are ignored. The flag stops a second expiry event
        // from repeating the logout while this one is still running.
        if (!isLogin() || !logoutInProgress.compareAndSet(false, true)) return

        // Local user info is cleared before the trigger bump, so the recomposed screen reads the
        // logged-out state.
        CommonUtil.clearUserInfo(this)
        profileRefreshTrigger.intValue++
        event.message?.takeIf { it.isNotBlank() }?.let { toast(it) }
        RxHttpHelper.postString(ParamsString("app/auth/logOut"), {})
        logoutInProgress.set(false)
    }

    override fun onStart() {
        super.onStart()
        // This registers in onStart but unregisters only in onDestroy, so onStart runs again after
        // every stop. The check keeps EventBus from throwing on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
