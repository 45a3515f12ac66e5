/*
 * Receives WeChat Pay results from the SDK and forwards them through EventBus as WxPayEvent.
 * Intents from onCreate and onNewIntent go to IWXAPI.handleIntent, which calls onReq or onResp.
 * Only pay-type responses are acted on, and the activity finishes after posting the event.
 */
package com.ixtenix.fulllivetool.wxapi

import com.ixtenix.fulllivetool.base.BaseConfig
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.Text
import com.ixtenix.fulllivetool.event.WxPayEvent
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : ComponentActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        api = WXAPIFactory.createWXAPI(this, BaseConfig.WX_APPID)
        // A throwing handleIntent finishes the activity; setContent below still runs.
        try {
            val intent = intent
            api.handleIntent(intent, this)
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
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        // Incoming requests are only logged as JSON; nothing is posted for them.
        Logger.t("tag").i("onPayFinish, errCode = ${Gson().toJson(baseReq)}")
    }

    override fun onResp(baseResp: BaseResp) {
        Logger.t("tag").i("onPayFinish, errCode = ${Gson().toJson(baseResp)}")
        // Responses of any other type are logged but neither post an event nor finish the
        // activity.
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Codes map to event values: 0 gives WxPayEvent(100), user cancel gives WxPayEvent(0),
            // and anything else gives WxPayEvent(500) carrying the SDK's errStr.
            when (baseResp.errCode) {
                0 -> {
                    EventBus.getDefault().post(WxPayEvent(100))
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    EventBus.getDefault().post(WxPayEvent(0))
                }
                else -> {
                    EventBus.getDefault().post(WxPayEvent(500,baseResp.errStr))
                }
            }
            finish()
        }
    }
}
