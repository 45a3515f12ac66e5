/*
 * Wraps a single rewarded-video ad object from the ad SDK and tracks its state in loadStatus so
 * callers can preload it, show it, or ask for it to play as soon as a load finishes. initAd only
 * creates the ad object, while loadAD also starts a load. showAdsView picks its action from the
 * state: it either shows a ready ad or starts or flags a load as LOAD_AND_PLAY, which makes
 * onADLoad show the ad when the SDK reports it loaded. SDK callbacks update the state and are
 * forwarded to one stored OnRewardCallback, which is replaced only when a non-null one is passed
 * in, and release clears the ad, the state and the callback.
 */
package com.ixtenix.fulllivetool.utils

import com.ixtenix.fulllivetool.base.BaseConfig
import android.content.Context
import com.orhanobut.logger.Logger
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

/**
 * The loader passes itself as the listener when it builds RewardVideoAD, so every SDK event
 * arrives in the overrides below.
 */
class VideoADLoader : RewardVideoADListener {

    private var rewardVideoAD: RewardVideoAD? = null

    private var loadStatus: ADStatus = ADStatus.UNLOAD
    /**
     * errorMsg and errorCode keep the last SDK failure so that showAdsView can report it later
     * while the state is LOAD_FAIL.
     */
    private var errorMsg = ""
    private var errorCode = -1
    private var callback: OnRewardCallback? = null

    /**
     * Every method has an empty body, so a caller overrides only the events it needs.
     */
    abstract class OnRewardCallback {

        open fun onVideoShow() {}

        open fun onLoadStart() {}

        open fun onADClose() {}

        open fun onError(adError: AdError?) {}

        open fun onADClick() {}

        open fun onReward(str: String) {}
    }

    fun initAd(context: Context?, onRewardCallback: OnRewardCallback? = null) {
        if (null != onRewardCallback) {
            this.callback = onRewardCallback
        }
        if (null == context) return
        // Construction errors are only logged, which leaves rewardVideoAD null, and showAdsView
        // then reports code -444.
        if (loadStatus != ADStatus.LOADING && loadStatus != ADStatus.LOADED) {
            try {
                if (null == rewardVideoAD) {
                    rewardVideoAD = RewardVideoAD(context, BaseConfig.YLH_VIDEO_ID, this)
                }
            } catch (e: Exception) {
                Logger.t("frag").i("init------error--------->" + e.message)
            }
        }
    }

    fun loadAD(context: Context?, onRewardCallback: OnRewardCallback? = null) {
        if (null != onRewardCallback) {
            this.callback = onRewardCallback
        }
        if (null == context) return
        if (loadStatus != ADStatus.LOADING && loadStatus != ADStatus.LOADED) {
            try {
                if (null == rewardVideoAD) {
                    rewardVideoAD = RewardVideoAD(context, BaseConfig.YLH_VIDEO_ID, this)
                }
                // The state is set before loadAD, so onADLoad or onError will overwrite LOADING
                // with the real outcome.
                loadStatus = ADStatus.LOADING
                rewardVideoAD?.loadAD()
            } catch (e: Exception) {
                Logger.t("frag").i("init------error--------->" + e.message)
            }
        }
    }

    fun reLoad() {
        // Without an ad instance nothing would load, so the state is left as it is.
        if (rewardVideoAD == null) return
        loadStatus = ADStatus.LOADING
        rewardVideoAD?.loadAD()
    }

    fun loadAndShow() {
        // Calling this again while a play-on-load request is pending does not start a second load.
        if (loadStatus != ADStatus.LOAD_AND_PLAY) {
            loadStatus = ADStatus.LOAD_AND_PLAY//加载中
            callback?.onLoadStart()
            rewardVideoAD?.loadAD()
        }
    }

    fun showAdsView() {

        if (null == rewardVideoAD) {
            callback?.onError(AdError(-444, "加载失败：未知"))
        } else if (loadStatus == ADStatus.UNLOAD) {
            loadStatus = ADStatus.LOAD_AND_PLAY//加载中
            rewardVideoAD?.loadAD()
            // The error code here is the ordinal of LOAD_AND_PLAY, not an SDK code, so callers can
            // tell that a load was started rather than failed.
            callback?.onError(AdError(loadStatus.ordinal, "未加载..."))
        } else if (loadStatus == ADStatus.LOADING) {
            // The running load is not restarted. It is only flagged so that onADLoad plays it.
            loadStatus = ADStatus.LOAD_AND_PLAY//加载中
            callback?.onError(AdError(loadStatus.ordinal, "加载中..."))
        } else if (loadStatus == ADStatus.LOAD_FAIL) {
            // There is no retry here. loadAD or reLoad has to run again, because both accept
            // LOAD_FAIL.
            callback?.onError(AdError(errorCode, "加载失败：$errorMsg"))
        } else {
            // Only LOADED or LOAD_AND_PLAY reach this branch. An ad that has already been shown,
            // or one that is no longer valid, is reloaded with play-on-load instead of being
            // shown.
            if (rewardVideoAD?.hasShown() == true) {
                loadStatus = ADStatus.LOAD_AND_PLAY//加载中
                rewardVideoAD?.loadAD()
                callback?.onError(AdError(loadStatus.ordinal, "播放过了..."))
            } else if (rewardVideoAD?.isValid == true) {
                rewardVideoAD?.showAD()
            } else {
                loadStatus = ADStatus.LOAD_AND_PLAY//加载中
                rewardVideoAD?.loadAD()
                callback?.onError(AdError(loadStatus.ordinal, "加载中..."))
            }
        }
    }

    override fun onADClick() {
        callback?.onADClick()
    }

    override fun onADClose() {
        // Resetting to UNLOAD means the next showAdsView starts a fresh load instead of reusing
        // the closed ad.
        loadStatus = ADStatus.UNLOAD
        callback?.onADClose()
    }

    override fun onReward(map: MutableMap<String, Any>?) {
        loadStatus = ADStatus.UNLOAD
        var transId = ""
        map?.let {
            // transId is an empty string when the map or the key is missing.
            transId = it["transId"]?.toString() ?: ""
        }
        callback?.onReward(transId)
    }

    override fun onADShow() {
        callback?.onVideoShow()
    }

    override fun onADExpose() {

    }

    override fun onVideoCached() {
    }

    override fun onVideoComplete() {

    }

    override fun onError(adError: AdError?) {
        Logger.t("frag").i("Ad---onError-------------->${adError?.errorMsg}--->${adError?.errorCode}")
        // This also drops a pending LOAD_AND_PLAY request, so nothing plays until a new load is
        // asked for.
        loadStatus = ADStatus.LOAD_FAIL
        errorMsg = adError?.errorMsg ?: "unKnow"
        errorCode = adError?.errorCode ?: -1
        callback?.onError(adError)
    }

    override fun onADLoad() {
        // The ad is shown only when a caller asked for it. The state becomes LOADED afterwards in
        // either case, so a later showAdsView sees hasShown and reloads.
        if (loadStatus == ADStatus.LOAD_AND_PLAY) {
            rewardVideoAD?.showAD()
        }
        loadStatus = ADStatus.LOADED//加载完成
    }

    /**
     * After this, initAd or loadAD must run again with a context before anything can load.
     */
    fun release() {
        rewardVideoAD = null
        loadStatus = ADStatus.UNLOAD
        callback = null
    }
}
