package com.ixtenix.fulllivetool.utils

/** 选取结果：选中文件的路径，没有选中时为 null。 */
interface ClipPhotoResultListener {
    fun getClipPhotoPath(path: String?)
}
