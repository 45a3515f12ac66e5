/*
 * Photo-picker callback that opens the video audio-removal screen with the path of the first
 * picked video.
 */
package com.ixtenix.fulllivetool.ui.home

import android.content.Context
import com.ixtenix.fulllivetool.activity.VideoRemoveAudioActivity
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

/** 视频消除声音：选中视频后进入 [VideoRemoveAudioActivity]。 */
class VideoRemoveAudioPickCallback(
    private val context: Context
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        // A null or empty result or a blank resolved path starts nothing, and cancel is ignored.
        val path = PickPhotoUtils.getPickPhotoPath(result?.firstOrNull())
        if (!path.isNullOrBlank()) {
            VideoRemoveAudioActivity.start(context, path)
        }
    }

    override fun onCancel() {}
}
