/*
 * Runs the VIP purchase flow on top of VipPayScreen. A pay click checks the meal id and a bound
 * WeChat openId, then asks the backend for an order and passes the returned signed fields to the
 * WeChat SDK. The outcome comes back later as a WxPayEvent over EventBus. A success code leads to
 * a server-side order query by the saved prepayId, then a user refresh that stores the new VIP
 * level, posts RefreshUserInfoEvent and finishes. isPaying blocks overlapping payments, and
 * onStopLoadingCallback holds the screen's loading-stop lambda; each failure, cancel and
 * completion branch clears the flag and stops the loading.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import com.ixtenix.fulllivetool.base.BaseConfig
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.MealBean
import com.ixtenix.fulllivetool.bean.PayBean
import com.ixtenix.fulllivetool.bean.PayResultBean
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.BindWechatEvent
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.event.WxPayEvent
import com.ixtenix.fulllivetool.isEmptyOrElse
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.views.CustomBindAccountPop
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.rxjava.rxlife.lifeOnMain
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.RxHttp

class VipPayActivity : ComponentActivity() {

    /**
     * Created in onCreate; the null-safe calls mean a missing instance silently skips registration
     * and sendReq.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Set from the order response and read by queryPayResult; it becomes empty if the response
     * carried no prepayId.
     */
    private var currentPrepayId: String = ""
    /**
     * Reset only on failure, cancel or the end of the refresh step; while true, handlePay returns
     * at once.
     */
    private var isPaying = false // 防止重复点击
    /**
     * Stored because the WeChat result arrives later in onWxPayEvent, outside handlePay's scope.
     */
    private var onStopLoadingCallback: (() -> Unit)? = null

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, VipPayActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        wxApi = WXAPIFactory.createWXAPI(this, null)
        // 注册到微信，以便发起支付
        wxApi?.registerApp(BaseConfig.WX_APPID)

        setContent {
            FullLiveToolTheme {
                Box(modifier = Modifier.fillMaxSize()) {
                    VipPayScreen(
                        onBack = { finish() },
                        onPayClick = { meal, onStart, onStop ->
                            handlePay(meal, onStart, onStop)
                        }
                    )
                }
            }
        }
    }

    private fun handlePay(meal: MealBean, onStart: () -> Unit, onStop: () -> Unit) {
        if (isPaying) return
        // The meal-id and openId checks return before isPaying is set, so no loading is shown in
        // those cases.
        if (meal.id.isNullOrBlank()) {
            this.toast("套餐ID为空！")
            return
        }
        val userInfo = Preferences.getUserInfo(this)
        val openId = userInfo?.weixinOpenId
        // A null cached user or blank openId opens the bind popup; its result comes back as
        // BindWechatEvent, which asks the user to tap again.
        if (openId.isNullOrBlank()) {
            // 未绑定微信，弹出绑定窗口
            XPopup.Builder(this)
                .asCustom(CustomBindAccountPop(this))
                .show()
            return
        }

        // 可直接调微信支付
        isPaying = true
        onStart()// 开始“支付中”
        onStopLoadingCallback = onStop // 保存回调，支付完成后关闭 loading
        // ParamsString is built with the same path as the request, and only its param map is sent.
        val params = ParamsString("app/androidPayVip/generateOrder")
        params.add("mealId", meal.id ?: "")
        RxHttp.postJson("app/androidPayVip/generateOrder")
            .addAll(params.param)
            .toObservableResponse(PayBean::class.java)
            .lifeOnMain(this)
            .subscribe({ payBean ->
                currentPrepayId = payBean.prepayId ?: ""
                // Copies the backend fields one to one onto PayReq; packageStr and paySign feed
                // packageValue and sign.
                val req = PayReq().apply {
                    this.appId = payBean.appId
                    this.partnerId = payBean.partnerId
                    this.prepayId = payBean.prepayId
                    this.packageValue = payBean.packageStr
                    this.nonceStr = payBean.nonceStr
                    this.timeStamp = payBean.timeStamp
                    this.sign = payBean.paySign
                }
                // This only hands the request to WeChat; loading stays on until a WxPayEvent
                // arrives.
                wxApi?.sendReq(req)
            }) { fail ->
                isPaying = false
                onStop() // 接口失败也要隐藏 loading
                this.toast("获取支付订单失败：${fail.message}")
            }
    }

    /**
     * Shows a centered toast shifted 100 px upward; it is used only for the bind results.
     */
    private fun toastMsg(msg: String) {
        val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, -100)
        }
        toast.show()
    }

    /**
     * Leaves isPaying alone, since the unbound path never started a payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWeiXinEvent(event: BindWechatEvent) {
        if (event.success) {
            toastMsg("绑定成功，请重新点击购买！")
        } else {
            val msg = event.msg.isEmptyOrElse("未知")
            toastMsg("绑定失败：$msg")
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPayEvent(event: WxPayEvent) {
        // The SDK result is not taken as final: only code 100 proceeds, and then only to a server
        // query.
        when (event.code) {
            0 -> { // 取消支付
                isPaying = false
                onStopLoadingCallback?.invoke() // 隐藏 loading
                this.toast("取消支付")
            }
            100 -> { // 微信 SDK 返回成功，需请求后台查询
                queryPayResult()
            }
            else -> { // 支付失败
                isPaying = false
                onStopLoadingCallback?.invoke() // 隐藏 loading
                this.toast(event.errMsg ?: "支付失败")
            }
        }
    }

    /**
     * 查询支付结果
     */
    private fun queryPayResult() {
        val params = ParamsString("app/androidPayVip/wxOrderQuery")
        params.add("prepayId", currentPrepayId)
        // Status 1 continues to refreshUserInfo without clearing isPaying, so the loading spans
        // the whole chain until the refresh ends.
        RxHttp.postJson("app/androidPayVip/wxOrderQuery")
            .addAll(params.param)
            .toObservableResponse(PayResultBean::class.java)
            .lifeOnMain(this)
            .subscribe({ resultBean ->
                if (resultBean.status == 1) {
                    // 支付成功
                    // 更新用户信息
                    refreshUserInfo()
                } else {
                    isPaying = false
                    onStopLoadingCallback?.invoke() // 隐藏 loading
                    this.toast("支付失败：${resultBean.ERR_CODE_DES ?: "Unknown"}，请查询支付账单，切勿重复支付")
                }
            }) { fail ->
                isPaying = false
                onStopLoadingCallback?.invoke() // 隐藏 loading
                this.toast("支付失败：${fail.message}，请查询支付账单，切勿重复支付")
            }
    }

    private fun refreshUserInfo() {
        val params = ParamsString("app/user/refresh")
        RxHttp.postJson("app/user/refresh")
            .addAll(params.param)
            .toObservableResponse(UserBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                isPaying = false
                onStopLoadingCallback?.invoke() // 隐藏 loading
                // Stores the user as Gson JSON, and a null vip is saved as level 0.
                Preferences.setUserInfo(this, Gson().toJson(it))
                Preferences.setUserLevel(this, it.vip ?: 0)// 刷新VIP等级
                // Lets other listeners reload the user after the purchase.
                EventBus.getDefault().post(RefreshUserInfoEvent(true))
                this.toast("支付成功")
                finish() // 支付成功后返回上一页
            }) {
                isPaying = false
                onStopLoadingCallback?.invoke() // 隐藏 loading
                this.toast("更新用户信息失败：${it.message}")
                finish() // 即使更新失败，也返回上一页
            }
    }

    override fun onStart() {
        super.onStart()
        // The check prevents double registration, because onStart runs again each time the
        // activity returns to the foreground, such as after the WeChat app.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering only here keeps events arriving while the activity is stopped behind the
        // WeChat payment screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
