/*
 * Turns the update-check response into an XUpdate UpdateEntity. The async parseJson unwraps a
 * BaseResponse and takes a VersionBean from it, decrypting content with AESCipher when present.
 * Non-200 statuses are reported over EventBus. The server version is then compared with the
 * installed version code to decide whether an update is offered.
 */
package com.ixtenix.fulllivetool.utils

import android.content.Context
import com.ixtenix.fulllivetool.base.BaseResponse
import com.ixtenix.fulllivetool.bean.VersionBean
import com.ixtenix.fulllivetool.event.LoadNetFailEvent
import com.ixtenix.fulllivetool.toJson
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.listener.IUpdateParseCallback
import com.xuexiang.xupdate.proxy.IUpdateParser
import com.xuexiang.xupdate.utils.UpdateUtils
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.utils.GsonUtil

class CustomUpdateParse(val context:Context) : IUpdateParser {

    //异步检查更新时会调用这个回调
    override fun parseJson(json: String?, callback: IUpdateParseCallback?) {
        // A null or blank body yields a null result rather than an entity marked as having no
        // update.
        json?.let {
            if(json.isNullOrBlank()){
                callback?.onParseResult(null)
                return
            }
            val baseRes = Gson().fromJson<BaseResponse>(json, BaseResponse::class.java)
            Logger.t("frag").i("customUpdate---data---->${baseRes?.toJson()}")
            if(baseRes == null) {
                callback?.onParseResult(null)
                return
            }
            // A missing status counts as 0 and so goes down the failure branch below.
            val status = baseRes.status ?: 0
            val message = baseRes.message ?: ""
            val content = baseRes.content ?: ""
            val data: VersionBean? = if (status == 200) {
                if (content.isBlank()) {
                    message as? VersionBean
                } else {
                    // 解密失败时视为无数据
                    val decrypted = try {
                        AESCipher.aesDecryptString(content) ?: ""
                    } catch (e: Exception) {
                        null
                    }
                    if (decrypted == null) {
                        null
                    } else {
                        Logger.i("content--update---->$decrypted")
                        GsonUtil.fromJson<VersionBean>(decrypted, VersionBean::class.java)
                    }
                }
            } else {
                // Every non-200 status posts LoadNetFailEvent; for 401,
                // CommonUtil.handleLoginExpired runs first with the server message.
                if (status != 401) {
                    EventBus.getDefault().post(LoadNetFailEvent(status, message))
                } else {
                    CommonUtil.handleLoginExpired(message)
                    EventBus.getDefault().post(LoadNetFailEvent(status, message))
                }
                null
            }
            Logger.t("frag").i("customUpdate------->${data?.toJson()}")
            // Missing data is reported as an entity with no update, unlike the null results
            // returned for empty or unreadable bodies.
            if (data == null) {
                val updateEntity = UpdateEntity()
                updateEntity.setHasUpdate(false)
                callback?.onParseResult(updateEntity)
            } else {
                val updateEntity = UpdateEntity()
                val currentVersion = UpdateUtils.getVersionCode(context)
                // Example: server version 12 with installed code 12 reports no update; 13 offers
                // one, and it is forced only when force equals 1.
                if (data.version <= currentVersion) {
                    updateEntity.setHasUpdate(false)
                    callback?.onParseResult(updateEntity)
                } else {
                    updateEntity.setHasUpdate(true)
                    updateEntity.setForce(data.force == 1)
                    updateEntity.setUpdateContent(data.content)
                    updateEntity.setVersionCode(data.version)
                    updateEntity.setVersionName(data.name)
                    updateEntity.setDownloadUrl(data.url)
                    callback?.onParseResult(updateEntity)
                }
            }
        }?:run{
            callback?.onParseResult(null)
        }

    }

    /**
     * The synchronous overload returns null; because isAsyncParser returns true, parsing goes
     * through the callback overload above.
     */
    override fun parseJson(json: String): UpdateEntity? {
       return null
    }


    override fun isAsyncParser(): Boolean {
        return true
    }
    
}
