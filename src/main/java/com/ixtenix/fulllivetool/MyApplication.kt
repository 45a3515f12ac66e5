package com.ixtenix.fulllivetool

import android.app.Application
import android.os.StrictMode
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

class MyApplication : Application() {

    companion object {
        /** 应用实例，给没有 Context 参数的工具方法用 */
        lateinit var instance: MyApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initLogger()
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // On first launch this returns before initSDK, so the SDKs are not initialized here on
        // that run.
        if (Preferences.isFirstIn(this)) {
            return
        }
        CommonUtil.initSDK(this)
    }

    /**
     * 初始化日志配置。
     */
    private fun initLogger() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(0)
            .methodOffset(7)
            .tag("tag")
            .build()
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                // Always false, so this adapter never prints anything, whatever the format
                // settings.
                return false
            }
        })
    }

}
