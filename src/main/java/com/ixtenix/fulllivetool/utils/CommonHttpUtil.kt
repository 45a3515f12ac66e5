/*
 * Sends the app's small background requests (logout, device refresh, feature-use counts),
 * refreshes the stored user profile, and decides whether to show the home popup. Each request is
 * built from a ParamsString for a BaseApi endpoint. It then goes either through RxHttpHelper with
 * an empty or logging callback, or through RxHttp directly. The popup path keeps a per-popup
 * last-shown time as a JSON list of PopData in Preferences. It reads and rewrites that list on
 * each interval check and only then builds and shows a Dialog through showHomeAdsPop.
 */
package com.ixtenix.fulllivetool.utils

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ImageView
import androidx.activity.ComponentActivity
import com.bumptech.glide.Glide
import com.ixtenix.fulllivetool.activity.CommonWebAct
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.RxHttpHelper
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.PopData
import com.ixtenix.fulllivetool.bean.PopupBean
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.isLogin
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.rxjava.rxlife.lifeOnMain
import rxhttp.RxHttp

object CommonHttpUtil {
    /**
     * 退出登录
     */
    fun exitAccount(){
        // Only a success callback is given and it is empty, so the response is not read here.
        RxHttpHelper.postString(ParamsString(BaseApi.exitAccount), {})
    }

    /**
     * 更新设备
     */
    fun refreshDevice(){
        RxHttpHelper.postString(ParamsString(BaseApi.refreshDevice), {})
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo(
        context: Context,
        listener: ((userData: UserBean?) -> Unit)? = null
    ){
        // When not logged in it returns before any request, so the listener is never called, not
        // even with null.
        if(!context.isLogin())return
        val params = ParamsString(BaseApi.refreshUserInfo)
        RxHttp.postJson(params.url)
            .addAll(params.param)
            .toObservableResponse(UserBean::class.java)
            .subscribe({
                // The user data is stored through CommonUtil.initUserInfo before the listener sees
                // it, so a listener can rely on the stored state already being updated.
                CommonUtil.initUserInfo(context, it)
                listener?.invoke(it)
            }, {
                // Any request or parse error reports null to the listener, and this method stores
                // nothing in that case.
                listener?.invoke(null)
            })
    }

    /**
     * 只刷新用户信息
     */
    fun refreshUserInfoOnly(
        context: Context,
    ){
        // Uses the same login guard and request as refreshUserInfo, but both result handlers are
        // empty, so the response is neither stored nor passed on here.
        if(!context.isLogin())return
        val params = ParamsString(BaseApi.refreshUserInfo)
        RxHttp.postJson(params.url)
            .addAll(params.param)
            .toObservableResponse(UserBean::class.java)
            .subscribe({}, {})
    }

    /**
     * 统计功能使用-开始制作
     */
    fun countFunStartCreate(){
        countFunctionUse("startCreate")
    }

    /**
     * 统计功能使用-视频转实况
     */
    fun countFunVideoToLive(){
        countFunctionUse("video2live")
    }

    /**
     * 统计功能使用-实况转视频
     */
    fun countFunLiveToVideo(){
        countFunctionUse("live2video")
    }

    /**
     * 统计功能使用-链接转实况
     */
    fun countFunLinkToVideo(){
        countFunctionUse("link2live")
    }

    /**
     * 统计功能使用-视频转GIF
     */
    fun countFunVideoToGif(){
        countFunctionUse("video2gif")
    }

    /**
     * 统计功能使用-保存动态壁纸
     */
    fun countFunSaveWallpaper(){
        countFunctionUse("saveWallpaper")
    }

    /**
     * 统计功能使用
     */
    private fun countFunctionUse(alias:String){
        // The alias goes out as the funPoints parameter; both outcomes are only logged under the
        // frag tag, so callers get no result back.
        RxHttpHelper.postString(ParamsString(BaseApi.countFunUse).add("funPoints",alias),
                            successCallback = {
                                Logger.t("frag").i("countFunctionUse------>$alias----success")
                            },
                             failCallback = {
                                 Logger.t("frag").i("countFunctionUse------>$alias----error--->${it.message}")
                             })

    }


    /**
     * 获取首页弹窗
     */
    fun getHomePop(context: ComponentActivity){
        val params = ParamsString(BaseApi.getHomeAdPop)
        // lifeOnMain ties the request to the activity and delivers results on the main thread.
        RxHttp.postJson(params.url)
            .addAll(params.param)
            .toObservableResponse(PopupBean::class.java)
            .lifeOnMain(context)
            .subscribe({data ->
                data.id?.let {id ->
                    if(!id.isNullOrBlank()){
                        // interval is compared against a day difference below; 0 skips the stored
                        // history entirely and shows the popup on every call.
                        val interval = data.interval
                        if(interval == 0){
                            //每次进入都显示
                            showHomeAdsPop(context,data)
                        }else{
                            val popDataList = mutableListOf<PopData>()
                            var isExistsId = false//弹窗ID是否存在
                            // The stored value is a JSON array of PopData; a blank value means no
                            // popup has been recorded yet, which leads to the empty-list branch.
                            if(!Preferences.getPopData(context).isNullOrBlank()){
                                popDataList.addAll(
                                    Gson().fromJson(
                                        Preferences.getPopData(context),
                                        object : TypeToken<ArrayList<PopData>>() {}.type
                                    )
                                )
                            }
                            if(popDataList.isEmpty()){
                                //没有本地存储信息，弹窗
                                popDataList.add(PopData(id,System.currentTimeMillis()))
                                showHomeAdsPop(context,data)
                                Preferences.setPopData(context,Gson().toJson(popDataList))
                            }else{
                                // Only the first entry with the same popId is checked. Example
                                // with interval 3: a day difference of 4 refreshes the time, saves
                                // and shows the popup; a difference of 3 or less shows nothing and
                                // leaves the record as it is.
                                for((index,popData) in popDataList.withIndex()){
                                    if(id == popData.popId){
                                        isExistsId = true
                                        val diffDay = DateUtil.getDiffDayWithToday(popData.createTime)
                                        if(diffDay > interval){
                                            popData.createTime = System.currentTimeMillis()
                                            popDataList[index] = popData
                                            Preferences.setPopData(context,Gson().toJson(popDataList))
                                            showHomeAdsPop(context,data)
                                        }
                                        break
                                    }
                                }
                                // A popup id not yet in the list is appended with the current time
                                // and shown at once, so a new popup is not held back by records of
                                // older ones.
                                if(!isExistsId){
                                    popDataList.add(PopData(id,System.currentTimeMillis()))
                                    Preferences.setPopData(context,Gson().toJson(popDataList))
                                    showHomeAdsPop(context,data)
                                }

                            }
                        }
                    }
                }
            }, {
                // Errors are only logged; no popup is shown and the stored history is left
                // untouched.
                Logger.t("frag").i("HomePop---error----->${it.message}")
            })
    }

    private fun showHomeAdsPop(context: ComponentActivity,data:PopupBean){
        // 弹窗图片：点击后按类型打开（0 应用内网页，1 浏览器），点外部关闭
        val image = ImageView(context).apply {
            adjustViewBounds = true
            contentDescription = data.name
        }
        // Glide loads the picture asynchronously, so the dialog may appear before the image is
        // filled in.
        Glide.with(context).load(data.pic).into(image)
        val dialog = Dialog(context)
        // The no-title feature has to be requested before setContentView, which is why this call
        // comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(image)
        // A click always dismisses the dialog first; a type other than 0 or 1 does nothing more.
        image.setOnClickListener {
            dialog.dismiss()
            when (data.type) {
                0 -> CommonWebAct.openWebActivity(context, data.name, data.url)
                1 -> CommonUtil.openExternalWeb(context, data.url)
            }
        }
        dialog.show()
    }

}
