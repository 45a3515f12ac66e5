/*
 * Hosts the Compose UI and reacts to user-session events from EventBus. The activity owns one
 * integer counter and hands it to MainScreen, where ProfileScreen receives its value as
 * refreshKey. The refresh and login-expired handlers bump that counter, so each event gives the
 * profile page a new key. Bus registration happens in onStart and is removed only in onDestroy, so
 * events are still delivered while the activity is stopped. MainScreen shows the launch page until
 * the first-run flag is cleared, then keeps three tabs composed at once and shows one of them.
 */
package com.ixtenix.fulllivetool

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.ixtenix.fulllivetool.base.BaseApi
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
import android.app.Application
import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.zIndex
import androidx.compose.ui.platform.LocalContext
import com.ixtenix.fulllivetool.ui.components.BottomNavigationBar
import com.ixtenix.fulllivetool.ui.home.HomeScreen
import com.ixtenix.fulllivetool.ui.launch.LaunchScreen
import com.ixtenix.fulllivetool.ui.material.MaterialScreen
import com.ixtenix.fulllivetool.ui.profile.ProfileScreen
import com.ixtenix.fulllivetool.utils.Preferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

class MainActivity : ComponentActivity() {
    /**
     * Shared with MainScreen as a MutableState<Int>; any increment here changes the refreshKey
     * passed to ProfileScreen on the next recomposition.
     */
    private var profileRefreshTrigger: MutableIntState = mutableIntStateOf(0)
    /**
     * Lets only one run of the logout steps proceed at a time; it is set by compareAndSet on entry
     * and cleared at the end of the handler.
     */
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
        // Runs on every resume, including returns from other activities, so user info is
        // re-fetched each time the screen comes back.
        CommonHttpUtil.refreshUserInfoOnly(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshUserInfoEvent) {
        // Refresh events that arrive while logged out are dropped without bumping the counter or
        // showing the message.
        if (!isLogin()) return

        profileRefreshTrigger.value++
        event.message?.let { toast(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginExpiredEvent(event: LoginExpiredEvent) {
        // Skips when already logged out, or when the flag is already held by a logout in progress.
        if (!isLogin() || !logoutInProgress.compareAndSet(false, true)) return

        // Stored user info is cleared before the counter is bumped, so it is already gone when
        // ProfileScreen gets its new key.
        CommonUtil.clearUserInfo(this)
        profileRefreshTrigger.intValue++
        event.message?.takeIf { it.isNotBlank() }?.let { toast(it) }
        // The exit request is sent with an empty callback, so its result and any failure are
        // ignored here.
        RxHttpHelper.postString(ParamsString(BaseApi.exitAccount), {})
        // The flag is released as soon as the request is posted, not when the request completes.
        logoutInProgress.set(false)
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, and onStart runs again after
        // every stop; nothing unregisters in onStop, so this check is needed.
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

/**
 * 主界面容器
 * 首次进入显示启动页，之后通过底部导航栏切换页面
 */
@Composable
fun MainScreen(profileRefreshTrigger: MutableState<Int>) {
    val context = LocalContext.current
    // Null when the context is not a ComponentActivity; back presses are then consumed without
    // finishing the activity or showing a tip.
    val activity = context as? ComponentActivity
    var currentTab by remember { mutableIntStateOf(0) }
    // Read from Preferences once and remembered; either launch-screen callback flips it to false.
    var isFirstInState by remember { mutableStateOf(Preferences.isFirstIn(context)) }

    // Starts at 0. Because elapsedRealtime counts from boot, the first press normally lands
    // outside the window and shows the tip.
    var lastBackPressTime by remember { mutableLongStateOf(0L) }

    // 只在非首次使用时拦截返回键
    if (!isFirstInState) {
        // Only installed after the launch page is gone, so the launch page keeps default back
        // handling. Example: a press at 10,000 ms stores 10,000; a press at 11,500 gives 1,500,
        // which is under 2,000, so the activity finishes; a press at 12,500 instead gives 2,500,
        // which stores the new time and shows the tip again.
        BackHandler(enabled = true) {
            // 双击退出逻辑（2000ms 内按两次退出）
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastBackPressTime < 2000) {
                activity?.finish()
            } else {
                lastBackPressTime = currentTime
                activity?.let {
                    it.toast(it.getString(R.string.exit_app_tip))
                }
            }
        }
    }

    // onStart clears the first-run flag and initializes the SDK. onScan leaves the first-run flag
    // set and does not initialize the SDK, so the next cold start shows this page again and
    // MyApplication skips init.
    if (isFirstInState) {
        LaunchScreen(
            onStart = {
                Preferences.setFirstIn(context, false)
                Preferences.setScanMode(context, false)
                CommonUtil.initSDK(context.applicationContext as Application)
                isFirstInState = false
            },
            onScan = {
                // 扫描模式：只标记，不在这里启动扫描
                Preferences.setScanMode(context, true)
                isFirstInState = false
            }
        )
    } else {
        // All three tab boxes stay composed, so each keeps its remembered state across switches.
        // The selected tab gets alpha 1 and zIndex 1, and the navigation bar sits above them at
        // zIndex 2.
        Box(modifier = Modifier.fillMaxSize()) {
            // 所有页面同时渲染，使用透明度控制显示
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (currentTab == 0) 1f else 0f)
                    .zIndex(if (currentTab == 0) 1f else 0f)
            ) {
                HomeScreen(
                    modifier = Modifier.fillMaxSize(),
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (currentTab == 1) 1f else 0f)
                    .zIndex(if (currentTab == 1) 1f else 0f)
            ) {
                // The back action here only switches to the home tab; it does not finish the
                // activity.
                MaterialScreen(
                    modifier = Modifier.fillMaxSize(),
                    onBackClick = {
                        currentTab = 0  // 返回首页
                    },
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (currentTab == 2) 1f else 0f)
                    .zIndex(if (currentTab == 2) 1f else 0f)
            ) {
                // Reads the activity-owned counter, so the profile page sees every increment made
                // by the EventBus handlers.
                ProfileScreen(
                    modifier = Modifier.fillMaxSize(),
                    refreshKey = profileRefreshTrigger.value,
                )
            }

            // 底部导航栏
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .zIndex(2f)
            ) {
                // The selected index is written straight into currentTab, which drives the alpha
                // and zIndex of the three boxes.
                BottomNavigationBar(
                    selectedItem = currentTab,
                    onItemSelected = { currentTab = it },
                )
            }
        }
    }
}
