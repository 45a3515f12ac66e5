/*
 * Reuses the standard GSY video player but inflates the app's custom video layout in place of its
 * default one.
 */
package com.ixtenix.fulllivetool.ui.creation

import android.content.Context

import com.ixtenix.fulllivetool.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class PureGSYVideoPlayer(context: Context) : StandardGSYVideoPlayer(context) {
    override fun getLayoutId(): Int {
        return R.layout.custom_video_layout
    }
}
