/*
 * Loads VIP entry info over HTTP into Compose state, and reacts to user-refresh events on the main
 * thread. A refresh event fetches the VIP info again and reloads user info from Preferences. A
 * non-refresh event clears the user state. The subscriber must be registered with EventBus to
 * receive events and unregistered afterwards.
 */
package com.ixtenix.fulllivetool.ui.profile

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.bean.VipEntryBean
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.utils.Preferences

import com.rxjava.rxlife.lifeOnMain
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.RxHttp

/**
 * 获取 VIP 入口信息
 */
fun loadVipEntryInfo(context: ComponentActivity, vipEntryInfo: MutableState<VipEntryBean?>) {
    val params = ParamsString("app/androidPayVip/entryInfo")
    // The response is observed on the main thread and bound to the activity's lifecycle. On any
    // error a fixed default entry is written, so the state is not left null after a failure.
    RxHttp.postJson("app/androidPayVip/entryInfo").addAll(params.param).toObservableResponse(
        VipEntryBean::class.java).lifeOnMain(context)
        .subscribe(
            { result: VipEntryBean ->
                vipEntryInfo.value = result
            },
            { fail: Throwable ->
                vipEntryInfo.value = VipEntryBean("立即开通",
                    "成为VIP即可解锁更多会员权益。","开通会员")
            }
        )
}

class ProfileEventSubscriber(
    private val context: ComponentActivity,
    private val vipEntryInfoState: MutableState<VipEntryBean?>,
    private val userInfoState: MutableState<UserBean?>
) {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshUserInfoEvent) {
        val userInfo = if (event.refresh) {
            loadVipEntryInfo(context, vipEntryInfoState)
            Preferences.getUserInfo(context)
        } else {
            null
        }
        userInfoState.value = userInfo
    }
}
