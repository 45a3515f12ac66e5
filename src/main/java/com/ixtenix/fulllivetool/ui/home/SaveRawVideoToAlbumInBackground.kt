/*
 * Suspend wrapper that runs saveRawVideoToAlbum with the given context.
 */
package com.ixtenix.fulllivetool.ui.home

import android.content.Context

/** 协程体：将原始视频保存到相册 */
internal suspend fun saveRawVideoToAlbumInBackground(context: Context) {
    saveRawVideoToAlbum(context)
}
