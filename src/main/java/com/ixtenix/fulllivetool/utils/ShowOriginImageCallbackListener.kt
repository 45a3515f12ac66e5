package com.ixtenix.fulllivetool.utils

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Hands the loaded bitmap to [callback] with true; a failure gives false and an empty 1x1 bitmap. */
class ShowOriginImageCallbackListener(
    private val callback: ((Boolean, Bitmap) -> Unit)?
) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        callback?.invoke(false, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        callback?.invoke(true, resource)
        return false
    }
}

/** The same callback for loads that have no view. */
typealias GetOriginImageListener = ShowOriginImageCallbackListener
