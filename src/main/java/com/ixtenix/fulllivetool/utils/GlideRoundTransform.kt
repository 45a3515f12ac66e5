package com.ixtenix.fulllivetool.utils

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Rounds the corners by [radius] dp (4 dp by default). */
open class GlideRoundTransform(private val radius: Float = 4f) : BitmapTransformation() {
    constructor(radius: Int) : this(radius.toFloat())

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, (radius * Resources.getSystem().displayMetrics.density).toInt())

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("${javaClass.name}$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.javaClass == javaClass && other.radius == radius

    override fun hashCode() = javaClass.name.hashCode() + radius.hashCode()
}
