/*
 * Runs a WeChat QR-code login for a Compose screen. start() asks the server for a scan signature
 * and passes it to the WeChat diffdev OAuth SDK. The SDK's listener then updates the observable
 * state: the QR bitmap, a scanned flag, and finally an auth code. A valid auth code is exchanged
 * at the login endpoint for a user, who is saved, announced on EventBus and reported through
 * onLoginSuccess. Each failure clears isLoading, stores a message in errorMessage and shows it as
 * a toast. stop() must run before start() can begin a new attempt.
 */
package com.ixtenix.fulllivetool.utils

import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.BaseConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LifecycleOwner
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.bean.WxScanSignBean
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.orhanobut.logger.Logger
import com.rxjava.rxlife.lifeOnMain
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import org.greenrobot.eventbus.EventBus
import rxhttp.RxHttp

class WeChatScanLoginHelper(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val onLoginSuccess: () -> Unit
) {
    /**
     * Stays null until the SDK delivers image bytes; BitmapFactory.decodeByteArray also gives null
     * when those bytes cannot be decoded.
     */
    var qrBitmap by mutableStateOf<Bitmap?>(null)

    var isLoading by mutableStateOf(true)

    var isQrScanned by mutableStateOf(false)

    var errorMessage by mutableStateOf<String?>(null)

    private val diffDevOAuth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()
    /**
     * Only stop() clears this, so after a finished or failed attempt start() does nothing until
     * stop() is called.
     */
    private var started = false

    private val listener = object : OAuthListener {
        override fun onAuthGotQrcode(qrcodeImgPath: String?, imgBuf: ByteArray?) {
            // Missing or empty bytes are ignored, leaving isLoading true and the other state
            // unchanged.
            if (imgBuf == null || imgBuf.isEmpty()) {
                return
            }
            qrBitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size)
            isLoading = false
            errorMessage = null
        }

        override fun onQrcodeScanned() {
            isQrScanned = true
        }

        override fun onAuthFinish(errCode: OAuthErrCode?, authCode: String?) {
            Logger.t("frag").i("onAuthFinish error----OAuthErrCode-->${errCode}-----authCode---->${authCode}")
            // An OK code with a blank authCode still goes to the else branch, where the when falls
            // through to errCode.toString() as the message.
            if (errCode == OAuthErrCode.WechatAuth_Err_OK && !authCode.isNullOrBlank()) {
                loginWithAuthCode(authCode)
            } else {
                val message = when (errCode) {
                    OAuthErrCode.WechatAuth_Err_Cancel -> "已取消登录"
                    OAuthErrCode.WechatAuth_Err_Timeout -> "登录超时，请重试"
                    OAuthErrCode.WechatAuth_Err_NetworkErr -> "网络异常，请重试"
                    null -> "扫码登录失败"
                    else -> errCode.toString()
                }
                isLoading = false
                // Clearing the scanned flag lets the UI leave the scanned view and show the error.
                isQrScanned = false
                errorMessage = message
                context.toast(message)
            }
        }
    }

    fun start() {
        if (started) {
            return
        }
        started = true
        // Resetting every field means a new attempt starts from a loading view rather than an old
        // QR code or error.
        isLoading = true
        isQrScanned = false
        errorMessage = null
        qrBitmap = null

        val params = ParamsString(BaseApi.getWxScanSign)
        // lifeOnMain runs the callbacks on the main thread, where the Compose state is written,
        // and binds the request to lifecycleOwner.
        RxHttp.postJson(BaseApi.getWxScanSign)
            .addAll(params.param)
            .toObservableResponse(WxScanSignBean::class.java)
            .lifeOnMain(lifecycleOwner)
            .subscribe(
                {
                    val nonceStr = it.noncestr
                    val timestamp = it.timestamp
                    val sign = it.signature

                    // All three values are passed to auth(), so a blank one ends the attempt here.
                    if (nonceStr.isNullOrBlank() || timestamp.isNullOrBlank() || sign.isNullOrBlank()) {
                        isLoading = false
                        errorMessage = "获取扫码签名失败"
                        context.toast(errorMessage!!)
                        return@subscribe
                    }

                    // A false return means the SDK did not start the session. When it returns
                    // true, progress arrives only through listener.
                    val success = diffDevOAuth.auth(
                        BaseConfig.WX_APPID,
                        "snsapi_userinfo",
                        nonceStr,
                        timestamp,
                        sign,
                        listener
                    )
                    if (!success) {
                        isLoading = false
                        errorMessage = "发起扫码登录失败"
                        context.toast(errorMessage!!)
                    }
                },
                {
                    Logger.t("frag").i("getWxScanSign error -> ${it.message}")
                    isLoading = false
                    errorMessage = it.message ?: "获取扫码签名失败"
                    context.toast(errorMessage!!)
                }
            )
    }

    fun stop() {
        if (!started) {
            return
        }
        diffDevOAuth.stopAuth()
        // Detaching the listener stops SDK callbacks from writing state after stop().
        diffDevOAuth.removeListener(listener)
        started = false
    }

    /**
     * Trades the SDK's auth code for a UserBean. Only the error path clears isLoading; on success
     * it keeps its value.
     */
    private fun loginWithAuthCode(code: String) {
        val params = ParamsString(BaseApi.loginWithWX)
        params.add("code", code)
        RxHttp.postJson(BaseApi.loginWithWX)
            .addAll(params.param)
            .toObservableResponse(UserBean::class.java)
            .lifeOnMain(lifecycleOwner)
            .subscribe(
                {
                    CommonUtil.saveUserInfo(context, it)
                    EventBus.getDefault().post(RefreshUserInfoEvent(true))
                    context.toast("登录成功！")
                    onLoginSuccess()
                },
                {
                    Logger.t("frag").i("scanLoginWithWx error -> ${it.message}")
                    val message = it.message ?: "登录失败"
                    isLoading = false
                    errorMessage = message
                    context.toast(message)
                }
            )
    }
}
