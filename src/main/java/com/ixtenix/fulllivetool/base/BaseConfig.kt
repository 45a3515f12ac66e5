package com.ixtenix.fulllivetool.base

object BaseConfig {
    /**
     * Every URL below is built by concatenation, so baseUrl must keep its trailing slash; BaseApi
     * paths start without one.
     */
    const val baseUrl = "https://api.example/"

    //用户协议
    const val AGREEMENT_URL = baseUrl + "app/agreement/android"

    //帮助中心
    const val HELP_URL = baseUrl + "app/help/userGuide"

    //意见反馈
    const val FEEDBACK_URL = baseUrl + "app/suggest/index"

    //关于我们
    const val ABOUT_US_URL = baseUrl + "app/aboutUs/view"

    //功能介绍
    const val Function_DES_URL = baseUrl + "app/help/funDesp"

    //举报
    const val REPORT_MATERIAL = baseUrl + "app/userReport/input"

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
