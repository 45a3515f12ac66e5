/*
 * Photo-picker callback for removing audio from a live photo: it logs the first picked item as
 * JSON, then opens the live export screen in remove-audio mode with that item's path.
 */
package com.ixtenix.fulllivetool.ui.home

import android.content.Context
import com.ixtenix.fulllivetool.activity.LiveExportActivity
import com.ixtenix.fulllivetool.toJson
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.orhanobut.logger.Logger

/** 实况删除声音：选中实况后进入 [LiveExportActivity] 的处理流程。 */
class LiveRemoveAudioPickCallback(
    private val context: Context
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>?) {
        Logger.t("frag").i("pickLiveToRemove------->" + result?.firstOrNull()?.toJson())

        val livePhotoPath = PickPhotoUtils.getPickPhotoPath(result?.firstOrNull())
        // Nothing is started when the result is null or empty or when the resolved path is blank.
        if (!livePhotoPath.isNullOrBlank()) {
            LiveExportActivity.startRemoveAudio(context, livePhotoPath)
        }
    }

    override fun onCancel() {}
}
