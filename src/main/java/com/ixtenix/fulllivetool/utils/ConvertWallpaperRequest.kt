package com.ixtenix.fulllivetool.utils

import android.content.Context
import com.ixtenix.fulllivetool.activity.VideoCreationActivity
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.LinkBean
import com.ixtenix.fulllivetool.toast
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.RxHttp

/**
 * 开始创作：已上传的视频（objectName）交给后端转码，下载到缓存后进入视频创作页（剪辑、变速、保存）。
 */
object ConvertWallpaperRequest {

    fun startRequest(filePath: String?, objectName: String, fileUrl: String, context: Context) {
        convert(context, "处理中...", objectName, "h264") { VideoCreationActivity.start(context, it) }
    }

    /** codec: h264 或 h265；转好的视频下载到缓存后交给 [onConverted] */
    internal fun convert(context: Context, title: String, objectName: String, codec: String, onConverted: (String) -> Unit) {
        val dialog = ProgressDialog(context)
        dialog.show(title)
        val params = ParamsString("wallpaper/convert").add("objectName", objectName).add("codec", codec)
        val destPath = FileCommonUtil.getPromptCacheVideoPath(context).absolutePath
        RxHttp.postJson(params.url)
            .addAll(params.param)
            .toObservableResponse(LinkBean::class.java)
            .flatMap { RxHttp.get(it.resUrl.orEmpty()).toDownloadObservable(destPath) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialog.dismiss()
                onConverted(destPath)
            }, {
                dialog.dismiss()
                context.toast(it.message ?: "转换失败")
            })
    }
}
