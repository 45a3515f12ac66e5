/*
 * Photo-picker callback that opens the live export screen with the path of the first picked item.
 */
package com.ixtenix.fulllivetool.ui.home

import android.content.Context
import com.ixtenix.fulllivetool.activity.LiveExportActivity
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/** 选取相册文件后进入 [LiveExportActivity]。 */
class LiveExportPickCallback(
    private val context: Context
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        // Extra selections are ignored, and a null result or a blank path starts nothing.
        val livePhotoPath = PickPhotoUtils.getPickPhotoPath(result?.firstOrNull())
        if (!livePhotoPath.isNullOrBlank()) {
            LiveExportActivity.start(context, livePhotoPath)
        }
    }

    override fun onCancel() {}
}
