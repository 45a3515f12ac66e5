/*
 * Video player that works like StandardGSYVideoPlayer but inflates the app's custom_video_layout
 * as its layout.
 */
package com.ixtenix.fulllivetool.ui.material

import android.content.Context
import com.ixtenix.fulllivetool.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class PureGSYVideoPlayer(context: Context) : StandardGSYVideoPlayer(context) {
    override fun getLayoutId(): Int {
        return R.layout.custom_video_layout
    }
}
