/*
 * Photo-picker callback that records a video-to-live usage count and then opens the video export
 * screen for the first picked file.
 */
package com.ixtenix.fulllivetool.ui.home

import android.content.Context
import com.ixtenix.fulllivetool.activity.VideoExportActivity
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

class VideoExportPickCallback(private val context: Context) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
        val filePath = PickPhotoUtils.getPickPhotoPath(result?.firstOrNull())
        if (!filePath.isNullOrBlank()) {
            // The count is sent only when a usable path exists, so a cancelled or empty pick is
            // not counted.
            CommonHttpUtil.countFunVideoToLive()
            VideoExportActivity.start(context, filePath, 0L, 0L, filePath)
        }
    }

    override fun onCancel() {}
}
