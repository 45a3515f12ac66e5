package com.ixtenix.fulllivetool.utils

import android.content.Context
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.OssBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import rxhttp.RxHttp

/**
 * 文件上传：先向 app/oss/sign 取一次性的对象名和上传地址，再把文件原样上传到该地址；
 * 或上传到别处已签发的对象名（startUpload）。
 */
class OssUtil private constructor() {

    /**
     * Uploads the file at [path] as [type]. [callback] runs on a background thread with (true, the
     * file's view URL) or (false, the error text).
     */
    fun uploadFile(context: Context, path: String, type: Int, callback: (Boolean, String?) -> Unit) {
        val file = File(path)
        val params = ParamsString(BaseApi.getOssSignContent)
            .add("type", type.toString())
            .add("suffix", ".${file.extension}")
        RxHttp.postJson(BaseApi.getOssSignContent)
            .addAll(params.param)
            .toObservableResponse(OssBean::class.java)
            .map { oss ->
                val request = Request.Builder().url(oss.endpoint + oss.filename).put(file.asRequestBody()).build()
                client.newCall(request).execute().use {
                    if (!it.isSuccessful) throw IOException("上传失败：${it.code}")
                }
                oss.oss_view ?: ""
            }
            .subscribe({ callback(true, it) }, { callback(false, it.message ?: "上传失败") })
    }

    /** 上传结果，在主线程回调 */
    interface UploadStartListener {
        fun onUploadSuccess(filePath: String?, url: String, objectName: String)
        fun onUploadError()
    }

    companion object {
        private val single by lazy { OssUtil() }
        private val client by lazy { OkHttpClient() }

        @JvmStatic
        fun getInstance(): OssUtil = single

        /** 把文件原样上传为后端已签发的 [objectName]，上传根地址取自 app/oss/getPath。 */
        @JvmStatic
        fun startUpload(filePath: String?, objectName: String, listener: UploadStartListener) {
            val params = ParamsString(BaseApi.getOssFileName)
            RxHttp.postJson(BaseApi.getOssFileName)
                .addAll(params.param)
                .toObservableResponse(String::class.java)
                .map { root ->
                    val url = root + objectName
                    val request = Request.Builder().url(url).put(File(filePath.orEmpty()).asRequestBody()).build()
                    client.newCall(request).execute().use {
                        if (!it.isSuccessful) throw IOException("上传失败：${it.code}")
                    }
                    url
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ listener.onUploadSuccess(filePath, it, objectName) }, { listener.onUploadError() })
        }
    }
}
