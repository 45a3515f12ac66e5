package com.ixtenix.fulllivetool.base

object BaseConfig {
    /**
     * Every URL below is built by concatenation, so baseUrl must keep its trailing slash; BaseApi
     * paths start without one. The system property fulllivetool.baseUrl replaces it where the back end
     * is elsewhere (runs and tests here point it at the back-end stand-in).
     */
    val baseUrl: String
        get() = System.getProperty("fulllivetool.baseUrl") ?: "https://api.example/"

    //用户协议
    val AGREEMENT_URL get() = baseUrl + "app/agreement/android"

    //帮助中心
    val HELP_URL get() = baseUrl + "app/help/userGuide"

    //意见反馈
    val FEEDBACK_URL get() = baseUrl + "app/suggest/index"

    //关于我们
    val ABOUT_US_URL get() = baseUrl + "app/aboutUs/view"

    //功能介绍
    val Function_DES_URL get() = baseUrl + "app/help/funDesp"

    //举报
    val REPORT_MATERIAL get() = baseUrl + "app/userReport/input"

    //分享
    const val SHARE_APP_URL =
        "https://a.app.qq.com/o/simple.jsp?pkgname=com.ixtenix.fulllivetool"

    const val BUGLY_ID = "YOUR_BUGLY_APP_ID"

    // 微信APP_ID
    const val WX_APPID = "YOUR_WX_APP_ID"

    // 优量汇媒体ID
    const val YLH_MEDIA_ID = "YOUR_YLH_MEDIA_ID"

    // 优量汇功能视频广告ID
    const val YLH_VIDEO_ID = "YOUR_YLH_VIDEO_AD_ID"
}
