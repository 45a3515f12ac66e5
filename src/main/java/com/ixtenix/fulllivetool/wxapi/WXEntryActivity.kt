/*
 * Receives WeChat SDK callbacks for authorization and sharing and turns them into server calls and
 * EventBus events. onCreate and onNewIntent pass the incoming intent to IWXAPI.handleIntent, which
 * calls onResp. A successful auth response either binds WeChat to the logged-in account or logs in
 * with WeChat. Any other response type posts a ShareEvent. Every path ends in finish(); the
 * network paths finish only once the request completes, so until then the activity stays open
 * showing an empty Compose Text.
 */
package com.ixtenix.fulllivetool.wxapi

import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.BaseConfig
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.Text
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.BindWechatEvent
import com.ixtenix.fulllivetool.event.LoadNetFailEvent
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.event.ShareEvent
import com.ixtenix.fulllivetool.isLogin
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import com.orhanobut.logger.Logger
import com.rxjava.rxlife.lifeOnMain
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import rxhttp.RxHttp

/**
 * 微信授权登录与分享结果的回调
 */
class WXEntryActivity : ComponentActivity(), IWXAPIEventHandler{

    /**
     * Created in onCreate; onNewIntent relies on it already being initialized.
     */
    private lateinit var api: IWXAPI
    /**
     * Set to true on an ERR_OK response and never cleared in this class. It decides both the auth
     * branch and the ShareEvent value.
     */
    private var shareSuccess:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        api = WXAPIFactory.createWXAPI(this, BaseConfig.WX_APPID)
        try {
            // If handleIntent throws, the activity is finished, although setContent below still
            // runs.
            api.handleIntent(intent,this)
        }catch (e:Exception){
            e.printStackTrace()
            finish()
        }

        setContent {
            Text(text = "")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() in step with the newest callback before that callback is
        // handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(baseResp: BaseResp) {
        // Maps the SDK error code to a message string. Only ERR_OK sets shareSuccess, and any
        // unlisted code falls to errcode_unknown.
        val messageResId: Int = when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                shareSuccess = true
                R.string.errcode_success
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> R.string.errcode_cancel
            BaseResp.ErrCode.ERR_AUTH_DENIED -> R.string.errcode_deny
            BaseResp.ErrCode.ERR_UNSUPPORT -> R.string.errcode_unsupported
            else -> R.string.errcode_unknown
        }
        if (baseResp is SendAuth.Resp){
            if (shareSuccess){
                // 已登录但未绑定微信时走绑定，否则走微信登录
                if (this.isLogin() && Preferences.getUserInfo(this)?.weixinOpenId.isNullOrBlank()){
                    bindWxToAccount(baseResp.code)
                }else{
                    loginWithWx(baseResp.code)
                }
            }else{
                // A failed or cancelled authorization only shows the mapped message and closes.
                this.toast(getString(messageResId))
                finish()
            }
        }else {
            // Every non-auth response is treated as a share result, and it reports success only
            // for ERR_OK.
            EventBus.getDefault().post(ShareEvent(shareSuccess))
            this.toast(getString(messageResId))
            finish()
        }
    }

    private fun bindWxToAccount(code:String){
        val params = ParamsString(BaseApi.bindWxToAccount)
        params.add("code", code)
        // The auth code is sent to the server. On success the returned user is saved and
        // BindWechatEvent(true) is posted. On failure BindWechatEvent(false, message) is posted,
        // with an empty string when the error has no message.
        RxHttp.postJson(BaseApi.bindWxToAccount)
            .addAll(params.param)
            .toObservableResponse(UserBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                CommonUtil.saveUserInfo(this, it)
                EventBus.getDefault().post(BindWechatEvent(true))
                finish()
            }, {
                EventBus.getDefault().post(BindWechatEvent(false,it.message ?: ""))
                finish()
            })
    }

    private fun loginWithWx(code:String){
        val params = ParamsString(BaseApi.loginWithWX)
        params.add("code", code)
        // On success the user is saved, RefreshUserInfoEvent(true) is posted and a toast is shown.
        // On failure the error message, or a fallback text, is toasted and also sent in
        // LoadNetFailEvent with code 404.
        RxHttp.postJson(BaseApi.loginWithWX)
            .addAll(params.param)
            .toObservableResponse(UserBean::class.java)
            .lifeOnMain(this)
            .subscribe({
                CommonUtil.saveUserInfo(this, it)
                EventBus.getDefault().post(RefreshUserInfoEvent(true))
                this.toast("登录成功！")
                finish()
            },{
                Logger.t("frag").i("loginWithWx-----error---->${it.message}")
                val msg = it.message ?: "登录失败"
                this.toast(msg)
                EventBus.getDefault().post(LoadNetFailEvent(404,msg))
                finish()
            })
    }
}
