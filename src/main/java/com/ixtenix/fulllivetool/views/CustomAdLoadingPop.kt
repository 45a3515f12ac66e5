/*
 * Centered XPopup dialog that shows a title and a progress bar from pop_ad_loading_layout. The
 * optional title replaces the layout's own text once onCreate has looked up the views.
 */
package com.ixtenix.fulllivetool.views

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.ixtenix.fulllivetool.R
import com.lxj.xpopup.core.CenterPopupView

class CustomAdLoadingPop @JvmOverloads constructor(context: Context,private val title:String = "") :
    CenterPopupView(context) {

    private var titleTv: TextView? = null
    private var progressBar: ProgressBar? = null

    override fun getImplLayoutId(): Int {
        return R.layout.pop_ad_loading_layout
    }

    override fun onCreate() {
        super.onCreate()
        titleTv = findViewById(R.id.pop_title_tv)
        progressBar = findViewById(R.id.pop_progress_bar)
        // A blank or whitespace-only title, including the empty default, keeps whatever text the
        // layout defines.
        if (title.isNotBlank()){
            titleTv?.text = title
        }
    }
}
