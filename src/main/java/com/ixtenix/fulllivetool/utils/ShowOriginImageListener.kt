package com.ixtenix.fulllivetool.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** When the image fails, shows [failedPath] in its place. */
class ShowOriginImageListener(
    private val ctx: Context?,
    private val imageView: View?,
    private val failedPath: String?
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        if (!failedPath.isNullOrBlank() && imageView != null) {
            imageView.post { ImageLoader.showRoundCornerImage(ctx, imageView, failedPath) }
        }
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean) = false
}
