/*
 * Base for export screens that gate work behind a rewarded video ad. onCreate creates a
 * VideoADLoader and registers callbacks: a load shows a loading popup, which is dismissed when the
 * video appears, and the reward transaction id is recorded. On close, the subclass's verifyReward
 * runs only when an id was received, and the loader is released in onDestroy.
 */
package com.ixtenix.fulllivetool.base

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.utils.ADStatus
import com.ixtenix.fulllivetool.utils.ProgressDialog
import com.ixtenix.fulllivetool.utils.VideoADLoader
import com.ixtenix.fulllivetool.views.CustomAdLoadingPop
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.orhanobut.logger.Logger
import com.qq.e.comm.util.AdError

/**
 * 导出相关Activity基类
 * 1、提供播放广告方法
 */
abstract class BaseExportActivity : ComponentActivity() {

    protected val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }

    var videoADLoader: VideoADLoader? = null
        protected set

    protected var rewardTransId: String = ""

    protected var adLoadingPop: BasePopupView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        videoADLoader = VideoADLoader()

        videoADLoader?.loadAD(this, object : VideoADLoader.OnRewardCallback() {

            override fun onError(adError: AdError?) {
                super.onError(adError)
                Logger.t("frag")
                    .i("Ad----onError----loadAD-->" + adError?.errorCode + "------>" + adError?.errorMsg)
                // Errors whose code equals the LOAD_AND_PLAY ordinal are only logged, not toasted.
                if (adError != null && adError.errorCode != ADStatus.LOAD_AND_PLAY.ordinal) {
                    this@BaseExportActivity.toast(adError.errorMsg)
                }
            }

            override fun onReward(transId: String) {
                super.onReward(transId)
                rewardTransId = transId
            }

            override fun onADClose() {
                super.onADClose()
                if (rewardTransId.isEmpty()) {
                    return
                }
                verifyReward()
            }

            override fun onVideoShow() {
                super.onVideoShow()
                // The dismiss is posted with runOnUiThread so that it runs on the main thread,
                // whichever thread delivers onVideoShow.
                runOnUiThread {
                    adLoadingPop?.dismiss()
                }
            }

            override fun onLoadStart() {
                super.onLoadStart()
                // Clearing the id at each load start keeps a reward from an earlier ad from
                // triggering verifyReward after a later ad closes without a reward.
                rewardTransId = ""
                adLoadingPop?.show()
            }
        })

        adLoadingPop = XPopup.Builder(this@BaseExportActivity).asCustom(
            CustomAdLoadingPop(
                this,
            )
        )
    }

    /**
     * Called from onADClose only after a non-empty reward id has been stored in rewardTransId.
     */
    abstract fun verifyReward()

    override fun onDestroy() {
        videoADLoader?.release()
        super.onDestroy()
    }
}
