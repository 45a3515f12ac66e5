/*
 * Photo-picker callback that opens the video creation screen with the path of the first picked
 * item.
 */
package com.ixtenix.fulllivetool.ui.home

import android.content.Context
import com.ixtenix.fulllivetool.activity.VideoCreationActivity
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/** 视频创作：选取后进入 [VideoCreationActivity]。 */
class VideoCreationPickCallback(
    private val context: Context
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        // Only the first selection counts, and a null result or a blank path starts nothing.
        val path = PickPhotoUtils.getPickPhotoPath(result?.firstOrNull())
        if (!path.isNullOrBlank()) {
            VideoCreationActivity.start(context, path)
        }
    }

    override fun onCancel() {}
}
