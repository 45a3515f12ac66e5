/*
 * Photo-picker callback that opens the live export screen in GIF mode with the path of the first
 * picked item.
 */
package com.ixtenix.fulllivetool.ui.home

import android.content.Context
import com.ixtenix.fulllivetool.activity.LiveExportActivity
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/** 动态图：选取后以 GIF 模式进入 [LiveExportActivity]。 */
class LiveExportGifPickCallback(
    private val context: Context
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        val livePhotoPath = PickPhotoUtils.getPickPhotoPath(result?.firstOrNull())
        // A null or empty result or a blank path starts nothing, and cancel is ignored.
        if (!livePhotoPath.isNullOrBlank()) {
            LiveExportActivity.startForGif(context, livePhotoPath)
        }
    }

    override fun onCancel() {}
}
