package com.ixtenix.fulllivetool.utils

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Puts the loaded bitmap into [rv]'s [viewId] and updates the widgets [ids]. */
class LoadRemoteViewCircleListener(
    private val context: Context,
    private val rv: RemoteViews,
    private val viewId: Int,
    private val ids: IntArray?
) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean) = false

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        rv.setImageViewBitmap(viewId, resource)
        if (ids != null) AppWidgetManager.getInstance(context).updateAppWidget(ids, rv)
        return false
    }
}
