/*
 * Signs the user in as a visitor as soon as the screen opens, then closes the screen once the
 * request settles. onCreate installs the Compose content, whose one-shot effect picks a visitor id
 * and calls loginWithVisitor. That method posts the id, saves the returned user and id on success,
 * posts a RefreshUserInfoEvent on both paths, and reports back through a callback that hides the
 * spinner and finishes the activity.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.isEmptyOrElse
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.utils.StringUtils
import com.orhanobut.logger.Logger
import com.rxjava.rxlife.lifeOnMain
import org.greenrobot.eventbus.EventBus
import rxhttp.RxHttp

/**
 * 游客登录页面 - Compose 版本
 * 自动通过游客OpenId 登录，登录完成后关闭页面并通知刷新用户信息
 */
class VisitorLoginActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            FullLiveToolTheme {
                VisitorLoginContent(
                    onLoginComplete = { finish() }
                )
            }
        }
    }

    /**
     * 游客登录
     */
    private fun loginWithVisitor(context: Context, visitorOpenId: String, onComplete: (Boolean, String) -> Unit) {
        // The call is bound to this activity through lifeOnMain, so the callbacks and the Toast
        // they lead to run on the main thread.
        RxHttp.postJson(BaseApi.loginWithVisitor)
            .addAll(ParamsString(BaseApi.loginWithVisitor).apply {
                add("visitorOpenId", visitorOpenId)
            }.param)
            .toObservableResponse(UserBean::class.java)
            .lifeOnMain(this)
            .subscribe({ data ->
                Preferences.setVisitorOpenId(context, visitorOpenId)
                // The visitor id is saved only here, after a successful login, so a freshly
                // generated id from a failed attempt is not kept.
                CommonUtil.saveUserInfo(context, data)
                // Listeners elsewhere get the result through this event on both paths, not only
                // through onComplete.
                EventBus.getDefault().post(RefreshUserInfoEvent(true, "登录成功！"))
                onComplete(true, "登录成功！")
            }, { error: Throwable ->
                Logger.t("frag").i("loginWithVisitor-----error---->${error.message}")
                // When the error has an empty message, the fixed failure text passed to
                // isEmptyOrElse serves as the fallback.
                val msg = error.message.isEmptyOrElse("登录失败，请重试！")
                EventBus.getDefault().post(RefreshUserInfoEvent(false, msg))
                onComplete(false, msg)
            })
    }

    /**
     * 游客登录页面内容 Composable
     * 进入页面自动登录，无需用户操作
     */
    @Composable
    private fun VisitorLoginContent(onLoginComplete: () -> Unit) {
        val context = LocalContext.current
        val isLoading = remember { mutableStateOf(true) }

        // 页面进入自动执行登录
        LaunchedEffect(Unit) {
            // The effect is keyed on Unit, so it runs once each time this content enters
            // composition.
            var visitorOpenId = Preferences.getVisitorOpenId(context)
            // The random fallback is built on every run, even when a stored id exists, because the
            // argument is evaluated before the call.
            visitorOpenId = visitorOpenId.isEmptyOrElse("android" + StringUtils.getRandomString(9))
            loginWithVisitor(context, visitorOpenId) { success, msg ->
                isLoading.value = false
                if (success) {
                    onLoginComplete()
                } else {
                    // 登录失败也关闭页面，返回上一页；失败信息用系统 Toast，关闭后仍可见
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    // A failed login closes the screen too, so the user returns to the previous
                    // page.
                    onLoginComplete()
                }
            }
        }

        // The spinner shows until the callback sets isLoading to false.
        if (isLoading.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color(0xFF34C759))
            }
        }
    }
}
