/*
 * RxJava success handler for a user info refresh: it clears loading, saves the returned user as
 * JSON in Preferences, shows a success toast and posts RefreshUserInfoEvent(true) on the default
 * EventBus so that subscribers can reload.
 */
package com.ixtenix.fulllivetool.activity

import androidx.activity.ComponentActivity
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.utils.Preferences
import com.google.gson.Gson
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus

internal class RefreshUserInfoSuccessConsumer(
    private val onLoadingChange: (Boolean) -> Unit,
    private val activity: ComponentActivity
) : Consumer<UserBean> {
    override fun accept(bean: UserBean) {
        onLoadingChange(false)
        Preferences.setUserInfo(activity, Gson().toJson(bean))
        activity.toast(activity.getString(R.string.update_success))
        EventBus.getDefault().post(RefreshUserInfoEvent(true))
    }
}
