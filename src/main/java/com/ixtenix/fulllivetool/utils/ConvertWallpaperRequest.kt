package com.ixtenix.fulllivetool.utils

import android.content.Context
import com.ixtenix.fulllivetool.activity.VideoExportActivity
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.LinkBean
import com.ixtenix.fulllivetool.toast
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.RxHttp

/**
 * 开始创作：已上传的视频（objectName）交给后端转码，下载到缓存后进入视频转实况导出页。
 */
object ConvertWallpaperRequest {

    fun startRequest(filePath: String?, objectName: String, fileUrl: String, context: Context) {
        convert(context, "处理中...", filePath, objectName, "h264", CommonHttpUtil::countFunStartCreate)
    }

    /** codec: h264 或 h265；filePath 是本地原视频，作导出页封面 */
    internal fun convert(context: Context, title: String, filePath: String?, objectName: String, codec: String, count: () -> Unit) {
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
                count()
                VideoExportActivity.start(context, destPath, 0L, 0L, filePath)
            }, {
                dialog.dismiss()
                context.toast(it.message ?: "转换失败")
            })
    }
}
