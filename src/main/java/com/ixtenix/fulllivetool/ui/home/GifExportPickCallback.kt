/*
 * Photo-picker callback that opens the GIF export screen with the path of the first picked item.
 */
package com.ixtenix.fulllivetool.ui.home

import android.content.Context
import com.ixtenix.fulllivetool.activity.GifExportActivity
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/** 视频转gif：选取相册视频后进入 [GifExportActivity]。 */
class GifExportPickCallback(
    private val context: Context
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        // Only the first selection is used, and a null or empty result, or a blank resolved path,
        // starts nothing.
        val videoPath = PickPhotoUtils.getPickPhotoPath(result?.firstOrNull())
        if (!videoPath.isNullOrBlank()) {
            GifExportActivity.start(context, videoPath)
        }
    }

    /**
     * Cancelling does nothing.
     */
    override fun onCancel() {}
}
