/*
 * Bottom popup that starts WeChat authorization. onCreate creates and registers the WeChat API.
 * The close button dismisses the popup. The WeChat row sends an auth request when the WeChat app
 * is installed and shows a toast otherwise. The authorization result comes back through the SDK's
 * WXEntryActivity callback, not through this view.
 */
package com.ixtenix.fulllivetool.views

import com.ixtenix.fulllivetool.base.BaseConfig
import android.content.Context
import android.view.View
import android.widget.Toast
import com.ixtenix.fulllivetool.R
import com.lxj.xpopup.core.BottomPopupView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

private const val WX_STATE = "com_ixtenix_qzsyxj_login_ok"

class CustomBindAccountPop @JvmOverloads constructor(context: Context) :
    BottomPopupView(context) {

    private var wxApi: IWXAPI? = null
    override fun getImplLayoutId(): Int {
        return R.layout.pop_bind_account_layout
    }

    override fun onCreate() {
        super.onCreate()
        // No app id is passed here; registerApp on the next line supplies BaseConfig.WX_APPID.
        wxApi = WXAPIFactory.createWXAPI(context, null)
        wxApi?.registerApp(BaseConfig.WX_APPID)

        findViewById<View>(R.id.pop_close_iv).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.wx_login_layout).setOnClickListener {
            if (wxApi != null && wxApi!!.isWXAppInstalled) {
                loginByWx()
            } else {
                Toast.makeText(context, "未安装微信！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loginByWx() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state value travels with the request and is returned by WeChat in the response.
        req.state = WX_STATE
        wxApi?.sendReq(req)
        // The popup closes right after sending, so it does not wait for the authorization outcome.
        dismiss()
    }
}
