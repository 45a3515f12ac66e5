/*
 * Bottom popup offering two ways to unlock a feature, watching a rewarded ad or buying VIP. Each
 * option's row is shown or hidden from the FunAuthBean given at construction. A click reports the
 * chosen option through onSave, 0 for the ad and 1 for VIP, and then dismisses. The VIP path opens
 * VipPayActivity before reporting.
 */
package com.ixtenix.fulllivetool.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.activity.VipPayActivity
import com.ixtenix.fulllivetool.bean.FunAuthBean
import com.ixtenix.fulllivetool.openAct
import com.lxj.xpopup.core.BottomPopupView

class FunAuthBottomPopup @JvmOverloads constructor(
    private val host: Context,
    private val data: FunAuthBean, private val onSave: (type: Int) -> Unit
) : BottomPopupView(host){

    override fun getImplLayoutId(): Int {
        return R.layout.pop_fun_auth_layout
    }

    /**
     * Listeners and visibility are set here, before the popup is shown, from the data passed in at
     * construction.
     */
    override fun initPopupContent() {
        super.initPopupContent()

        findViewById<View>(R.id.auth_ad_layout)?.setOnClickListener {
            onSave(0)
            dismiss()
        }
        findViewById<View>(R.id.auth_vip_layout)?.setOnClickListener {
            host.openAct(VipPayActivity::class.java)
            onSave(1)
            dismiss()
        }

        val vip = data.vip
        val ads = data.rewardAds
        val adShow = ads?.show
        // The ad row is hidden only when rewardAds is missing or its show flag equals 0. A null
        // show flag still shows the row: show = null gives visible, show = 0 gives gone.
        if (ads == null || (adShow != null && adShow == 0)) {
            findViewById<View>(R.id.auth_ad_layout)?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.auth_ad_layout)?.visibility = View.VISIBLE
            val adTitleTv = findViewById<TextView>(R.id.ad_title_tv)
            val adIntroTv = findViewById<TextView>(R.id.ad_intro_tv)
            adTitleTv?.text = ads.title
            adIntroTv?.text = ads.intro
        }

        val vipShow = vip?.show
        // Same rule as the ad row: only a missing vip block or show == 0 hides the VIP row, and a
        // null flag keeps it visible.
        if (vip == null || (vipShow != null && vipShow == 0)) {
            findViewById<View>(R.id.auth_vip_layout)?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.auth_vip_layout)?.visibility = View.VISIBLE
            val titleTv = findViewById<TextView>(R.id.vip_title_tv)
            val introTv = findViewById<TextView>(R.id.vip_intro_tv)
            titleTv?.text = vip.title
            introTv?.text = vip.intro
        }
    }
}
