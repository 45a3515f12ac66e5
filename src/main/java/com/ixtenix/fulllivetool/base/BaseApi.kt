package com.ixtenix.fulllivetool.base

/**
 * 接口地址
 */
object BaseApi {

    //获取一次性sign
    const val getOssSignContent = "app/oss/sign"

    //获取接口地址
    const val getOssFileName = "app/oss/getPath"

    //游客一键登录
    const val loginWithVisitor = "app/auth/loginByVisitor"

    //微信获取sign
    const val getWxScanSign = "app/auth/weiXinSign"

    //微信登录
    const val loginWithWX = "app/auth/loginByWeiXin"

    //账号登录-验证码登录
    const val loginWithCode = "app/auth/loginByPhone"

    //发送手机验证码
    const val sendPhoneCode = "app/aly/code"

    //绑定微信账号到游客账号上
    const val bindWxToAccount = "app/auth/bindWeiXin"

    //退出账号
    const val exitAccount = "app/auth/logOut"

    //注销账号
    const val destroyAccount = "app/auth/logOff"

    //获取最新版本
    const val getLatestVersion = "app/androidVersion/update"

    //获取登录后首页弹窗广告
    const val getHomeAdPop = "app/openWin/android"

    //获取视频链接提取提示语
    const val getExtractUrlTips = "app/videoExtraction/tips"

    //编辑用户信息
    const val editUserInfo = "app/user/edit"

    //刷新用户信息
    const val refreshUserInfo = "app/user/refresh"

    // app/device/refresh
    const val refreshDevice = "app/device/refresh"

    ///上传或更新页面使用次数
    const val countFunUse = "app/statistics/useCount"

    //获取工具箱功能列表
    const val getToolBoxFunctions = "app/toolBox/androidFun"

    //获取分享配置
    const val getShareConfig = "app/setup/recommend"

    //分享回调
    const val callbackShareApp = "app/userDeed/shareApp"

    //获取未读回复
    const val getUnreadMessageNum = "app/suggest/isReply"

    //广告轮播接口
    const val getBannerList = "app/banner/list"

    //获取金刚位功能使用权限
    const val getFunAuth = "app/toolBox/funAuth"

    //解析视频链接获取无水印地址
    const val extractLinkToVideo = "app/videoExtraction/url"

    //获取会员入口信息
    const val getVipEntryInfo = "app/androidPayVip/entryInfo"

    //微信支付获取订单
    const val payWithWeiXin = "app/androidPayVip/generateOrder"

    //获取会员套餐列表
    const val getVipMealList = "app/androidPayVip/mealInfo"

    //获取微信支付结果
    const val queryWeiXinPayResult = "app/androidPayVip/wxOrderQuery"

    //获取启动广告风控规则
    const val getBootAdControl = "app/ad_boot/android_control"

    //获取启动广告
    const val getStartBoot = "app/ad_boot/startup"

    //视频激励广告回调接口
    const val verifyAdReward = "app/ylhRewardAdsCall/verify"

    // app/wallpaper/categoryList
    const val getWallpaperCategory = "app/wallpaper/categoryList"

    // app/wallpaper/albumlist
    const val getWallpaperList = "app/wallpaper/albumlist"

    // app/wallpaper/albumDetail
    const val getAlbumDetail = "app/wallpaper/albumDetail"

    // 收藏壁纸组 app/wallpaper/collect
    const val collectWallpaper = "app/wallpaper/collect"

    // 收藏壁纸列表 app/wallpaper/collectList
    const val getCollectWallpaperList = "app/wallpaper/collectList"

}
