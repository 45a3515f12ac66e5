package com.ixtenix.fulllivetool.ui.profile

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.bean.VipEntryBean
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.utils.Preferences

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileEventSubscriber(
    private val context: ComponentActivity,
    private val vipEntryInfoState: MutableState<VipEntryBean?>,
    private val userInfoState: MutableState<UserBean?>
) {

    /**
     * Runs on the main thread because it writes Compose state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshUserInfoEvent) {
        // When refresh is false, the user info is cleared to null and the VIP entry state is left
        // unchanged.
        val userInfo = if (event.refresh) {
            loadVipEntryInfo(context, vipEntryInfoState)
            Preferences.getUserInfo(context)
        } else {
            null
        }
        userInfoState.value = userInfo
    }
}
