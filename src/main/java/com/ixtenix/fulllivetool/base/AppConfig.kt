package com.ixtenix.fulllivetool.base

object AppConfig {
    /** 导出视频文件的后缀 */
    const val VIDEO_SUFFIX = ".mp4"
}
