package com.ixtenix.fulllivetool.utils

/**
 * States an ad moves through, from UNLOAD through playback or failure.
 */
enum class ADStatus {
    UNLOAD,//未加载
    LOADING,//加载中
    LOADED,//加载完成
    LOAD_AND_PLAY,//加载完成且播放广告
    LOAD_FAIL,//加载失败
    PLAYED//广告已播放完成

}
