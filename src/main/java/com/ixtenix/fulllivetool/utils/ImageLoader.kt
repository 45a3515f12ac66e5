/*
 * Wraps Glide loads for image views, remote views and plain bitmaps. Each entry point builds
 * RequestOptions with a shared placeholder drawable and a crop, corner or circle transform, then
 * hands the request to Glide. Most view-bound methods first ask isDestroyed, so no load starts for
 * a null context or for an Activity that is finishing or destroyed. Only showImageCenterInside
 * goes through applyToImageView, whose listener also resizes the target view once the image
 * arrives. Three get* methods block on submit().get() and turn any exception into null, while
 * getOriginImage and loadRemoteViewCircle submit without a view and pass the result to listener
 * classes.
 */
package com.ixtenix.fulllivetool.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixtenix.fulllivetool.R

object ImageLoader {

    /**
     * Loads path as a Drawable into imageView and, once a resource is ready, rewrites the view's
     * LayoutParams so its box follows the image's aspect ratio. imageView must be an ImageView
     * because the final into() casts it. Both callbacks return false, so Glide still sets the
     * drawable, or the error drawable, into the view as usual.
     */
    private fun applyToImageView(imageView: View, path: Any?, options: RequestOptions) {
        // Ends without loading if the view yields no context.
        val ctx = imageView.context ?: return
        Glide.with(ctx)
            .asDrawable()
            .load(path)
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                // Resizes the view to follow the image's aspect ratio within fixed dp bounds
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    val imgWidth = resource.intrinsicWidth
                    val imgHeight = resource.intrinsicHeight
                    val lp: ViewGroup.LayoutParams = imageView.layoutParams
                    var vWidth: Int
                    var vHeight: Int

                    // Landscape images (width strictly greater than height) are bounded by a 75dp
                    // height or a 150dp width. Square and portrait images take the mirrored
                    // branch, with a 75dp width or a 150dp height.
                    if (imgWidth > imgHeight) {
                        // The two multiplications by 100f cancel, so ratio is simply width over
                        // height as a float. A zero height gives Infinity, which lands in the
                        // first branch.
                        val ratio = imgWidth * 100f / (imgHeight * 100f)
                        // Very wide images, such as 4000x1000 (ratio 4), get a fixed 190x75dp box
                        // whatever their exact ratio.
                        if (ratio.toDouble() >= 2.5) {
                            vHeight = ScreenUtils.dp2px(ctx, 75f)
                            vWidth = ScreenUtils.dp2px(ctx, 190f)
                        } else if (ratio.toDouble() >= 1.78) {
                            vHeight = ScreenUtils.dp2px(ctx, 75f)
                            // Between 1.78 and 2.5 the height stays at 75dp and the width follows
                            // the ratio. For example, a 2000x1000 image gets a width of twice the
                            // 75dp pixel height, truncated by toInt().
                            vWidth = (vHeight * ratio).toInt()
                        } else {
                            vWidth = ScreenUtils.dp2px(ctx, 150f)
                            // Below 1.78 the width is fixed at 150dp and the height is derived
                            // from it. A 1920x1080 image has ratio 1.777…, just under 1.78, so it
                            // lands here rather than in the 75dp-high branch.
                            vHeight = (vWidth / ratio).toInt()
                        }
                    } else {
                        // Here ratio is height over width, which is at least 1 for positive sizes.
                        // A drawable reporting -1 for both intrinsic sizes gives ratio 1 and
                        // reaches the last branch, producing a 150x150dp box.
                        val ratio = imgHeight * 100f / (imgWidth * 100f)
                        if (ratio.toDouble() >= 2.5) {
                            vWidth = ScreenUtils.dp2px(ctx, 75f)
                            vHeight = ScreenUtils.dp2px(ctx, 186f)
                        } else if (ratio.toDouble() >= 1.7) {
                            vWidth = ScreenUtils.dp2px(ctx, 75f)
                            // Portrait and landscape thresholds differ (1.7 against 1.78). A
                            // 1000x1750 image therefore takes this 75dp-wide branch, while its
                            // 1750x1000 counterpart (ratio 1.75) takes the 150dp-wide one.
                            vHeight = (vWidth * ratio).toInt()
                        } else {
                            vHeight = ScreenUtils.dp2px(ctx, 150f)
                            vWidth = (vHeight / ratio).toInt()
                        }
                    }

                    // The LayoutParams object is changed in place and then reassigned, because
                    // setting layoutParams is what makes the view request a new layout.
                    lp.width = vWidth
                    lp.height = vHeight
                    imageView.layoutParams = lp
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .into(imageView as ImageView)
    }

    /**
     * Builds options with centerInside, the shared placeholder and GlideRoundTransform(8), then
     * routes through applyToImageView, so the view is also resized to the image's ratio.
     */
    fun showImageCenterInside(ctx: Context?, imageView: View, path: Any) {
        if (isDestroyed(ctx)) return
        val options = RequestOptions()
            .centerInside()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
            .transform(GlideRoundTransform(8))
        applyToImageView(imageView, path, options)
    }

    fun showImageCenterCrop(imageView: ImageView?, path: String?) {
        val ctx = imageView?.context
        if (imageView != null && ctx != null && !isDestroyed(ctx)) {
            // A null or blank path returns before Glide is called, so whatever the view already
            // shows stays in place.
            if (path.isNullOrBlank()) return
            val options = RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.image_selector_placeholder)
                .error(R.drawable.image_selector_placeholder)
            Glide.with(ctx).load(path).apply(options).into(imageView)
        }
    }

    fun showOriginImage(ctx: Context?, imageView: View?, path: String?, placeholder: Int = R.drawable.image_selector_placeholder) {
        // isDestroyed returns true for a null ctx, so ctx is known to be non-null past this check.
        // imageView must still be an ImageView for the cast.
        if (isDestroyed(ctx) || imageView == null) return
        val options = RequestOptions().placeholder(placeholder).error(placeholder)
        Glide.with(ctx!!).load(path).apply(options).into(imageView as ImageView)
    }

    fun showOriginImage(imageView: ImageView?, path: String?, placeholder: Int = R.drawable.image_selector_placeholder) {
        val ctx = imageView?.context
        if (imageView != null && ctx != null && !isDestroyed(ctx)) {
            val options = RequestOptions().placeholder(placeholder).error(placeholder)
            Glide.with(ctx).load(path).apply(options).into(imageView)
        }
    }

    fun showBitmapImage(imageView: ImageView?, bitmap: Bitmap?) {
        val ctx = imageView?.context
        // A null bitmap loads nothing and leaves the view unchanged.
        if (imageView != null && ctx != null && bitmap != null && !isDestroyed(ctx)) {
            Glide.with(ctx).load(bitmap).into(imageView)
        }
    }

    fun showFitCenterImage(ctx: Context?, imageView: View?, path: String?) {
        if (isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
        Glide.with(ctx!!).load(path).fitCenter().apply(options).into(imageView as ImageView)
    }

    /**
     * Returns true for a null context and for an Activity that is finishing or destroyed. Any
     * other Context, such as an Application, counts as alive.
     */
    fun isDestroyed(ctx: Context?): Boolean {
        if (ctx == null) return true
        if (ctx is Activity) {
            return ctx.isFinishing || ctx.isDestroyed
        }
        return false
    }

    fun showLocalImage(ctx: Context?, imageView: View?, path: Any?) {
        if (isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
        Glide.with(ctx!!).load(path).apply(options).into(imageView as ImageView)
    }

    fun showRoundCornerImage(ctx: Context?, imageView: View?, path: String?) {
        if (isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
        // transform(CenterCrop(), GlideRoundTransform()) applies both in sequence: it crops first,
        // then runs the rounding transform on the cropped bitmap.
        Glide.with(ctx!!).load(path).transform(CenterCrop(), GlideRoundTransform()).apply(options).into(imageView as ImageView)
    }

    @Synchronized
    fun showOriginImage(ctx: Context?, imageView: View?, path: String?, failedPath: String?) {
        if (isDestroyed(ctx)) return
        Glide.with(ctx!!)
            .load(path)
            .transform(CenterCrop(), GlideRoundTransform())
            .listener(ShowOriginImageListener(ctx, imageView, failedPath))
            .into(imageView as ImageView)
    }

    /**
     * The context comes from imageView itself, which is non-null by type. Loading asBitmap means
     * the listener built from callback receives a Bitmap rather than a Drawable.
     */
    fun showOriginImageCallback(imageView: ImageView, path: String?, callback: ((Boolean, Bitmap) -> Unit)? = null) {
        if (isDestroyed(imageView.context)) return
        Glide.with(imageView.context)
            .asBitmap()
            .load(path)
            .listener(ShowOriginImageCallbackListener(callback))
            .into(imageView)
    }

    fun loadImage(imageView: ImageView, path: String?) {
        if (path.isNullOrBlank()) return
        if (isDestroyed(imageView.context)) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
        Glide.with(imageView.context).load(path).apply(options).into(imageView)
    }

    /**
     * submit() starts a load with no view target, so the bitmap reaches the caller only through
     * GetOriginImageListener.
     */
    fun getOriginImage(context: Context, path: String?, callback: ((Boolean, Bitmap) -> Unit)? = null) {
        Glide.with(context)
            .asBitmap()
            .load(path)
            .listener(GetOriginImageListener(callback))
            .submit()
    }

    fun showGifRoundCornerImg(imageView: ImageView?, path: Any?) {
        if (imageView == null || path == null) return
        Glide.with(imageView.context)
            .asGif()
            .load(path)
            .apply(RequestOptions().transform(GlideRoundTransform(16)))
            .into(imageView)
    }

    fun showRoundCornerImg(ctx: Context?, imageView: ImageView?, path: Any?, radius: Int, placeholder: Int) {
        // ctx is checked rather than imageView.context, so the caller's context decides whether
        // the load starts.
        if (imageView == null || isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(placeholder)
            .error(placeholder)
            .centerCrop()
            .transform(GlideRoundedCornersTransform(radius))
        Glide.with(ctx!!).load(path).apply(options).into(imageView)
    }

    /**
     * Takes the context from imageView. A null imageView gives a null context, which the delegate
     * rejects before any load.
     */
    fun showRoundCornerImg(imageView: ImageView?, path: Any?, radius: Int, placeholder: Int = R.drawable.image_selector_placeholder) {
        showRoundCornerImg(imageView?.context, imageView, path, radius, placeholder)
    }

    fun showRoundCornerImg(ctx: Context?, imageView: ImageView?, path: Any?, radius: Int) {
        if (imageView == null || isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
            .transform(GlideRoundTransform(radius))
        Glide.with(ctx!!).load(path).apply(options).into(imageView)
    }

    fun showRoundCornerSizeImg(ctx: Context?, imageView: View?, path: Any?, width: Int, height: Int) {
        if (isDestroyed(ctx) || imageView == null) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
            .transform(GlideRoundedCornersTransform(16f))
            .override(width, height)
        Glide.with(ctx!!).load(path).apply(options).into(imageView as ImageView)
    }

    fun showRoundCornerSizeImg(imageView: ImageView?, path: Any?, radius: Int, width: Int, height: Int) {
        val ctx = imageView?.context
        // isDestroyed(null) is true, so past this line both ctx and imageView are non-null and the
        // !! operators hold.
        if (isDestroyed(ctx)) return
        Glide.with(ctx!!)
            .load(path)
            .override(width, height)
            .transform(GlideRoundTransform(radius))
            .into(imageView!!)
    }

    fun showCircleImage(ctx: Context?, imageView: View?, path: Any?, placeholder: Int = R.drawable.image_selector_placeholder) {
        if (isDestroyed(ctx) || imageView == null) return
        val options = RequestOptions()
            .placeholder(placeholder)
            .error(placeholder)
            .centerCrop()
            .circleCrop()
        Glide.with(ctx!!).load(path).apply(options).into(imageView as ImageView)
    }

    /**
     * A three-argument call resolves to this overload, since Kotlin prefers a candidate that needs
     * no default values. It passes the same default placeholder, so the outcome matches the
     * four-argument form.
     */
    fun showCircleImage(context: Context?, view: View?, path: Any?) {
        showCircleImage(context, view, path, R.drawable.image_selector_placeholder)
    }

    fun showRecFadeImage(ctx: Context?, imageView: View?, path: Any?) {
        if (isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
            .centerCrop()
        // withCrossFade fades from the placeholder into the loaded drawable instead of swapping it
        // in at once.
        Glide.with(ctx!!).load(path).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imageView as ImageView)
    }

    fun showRecFadeCenterInsideImage(ctx: Context?, imageView: ImageView?, path: Any?) {
        if (isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
            .centerInside()
        Glide.with(ctx!!).load(path).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imageView!!)
    }

    fun showRectImage(ctx: Context?, imageView: View?, path: Any?) {
        if (isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(R.drawable.image_selector_placeholder)
            .error(R.drawable.image_selector_placeholder)
            .centerCrop()
        Glide.with(ctx!!).load(path).apply(options).into(imageView as ImageView)
    }

    fun showRectImage(ctx: Context?, imageView: View?, path: Any?, placeholder: Int) {
        if (isDestroyed(ctx)) return
        val options = RequestOptions()
            .placeholder(placeholder)
            .error(placeholder)
            .centerCrop()
        Glide.with(ctx!!).load(path).apply(options).into(imageView as ImageView)
    }

    fun showHeaderImage(ctx: Context?, imageView: View?, path: Any?, placeholder: Int) {
        showCircleImage(ctx, imageView, path, placeholder)
    }

    /**
     * Requests a square, circle-cropped bitmap of size pixels per side, with no view target.
     * submit() returns at once, and the result reaches rv only through
     * LoadRemoteViewCircleListener, which is given viewId and ids.
     */
    fun loadRemoteViewCircle(context: Context?, rv: RemoteViews, ids: IntArray?, viewId: Int, path: String?, size: Int, placeHolder: Int) {
        if (isDestroyed(context)) return
        Glide.with(context!!)
            .asBitmap()
            .load(path)
            .placeholder(placeHolder)
            .override(size, size)
            .centerCrop()
            .circleCrop()
            .listener(LoadRemoteViewCircleListener(context, rv, viewId, ids))
            .submit()
    }

    /**
     * Blocks the calling thread in get() until the circle-cropped size-by-size bitmap is ready.
     * Any failure ends in the catch and returns null, including a failed load and Glide's
     * rejection of get() on the main thread.
     */
    fun getCircleBitmap(context: Context, path: String?, size: Int, placeHolder: Int? = null): Bitmap? {
        return try {
            val request = Glide.with(context)
                .asBitmap()
                .load(path)
            if (placeHolder != null) request.placeholder(placeHolder)
            request.override(size, size)
                .centerCrop()
                .circleCrop()
                .submit()
                .get()
        } catch (e: Exception) {
            null
        }
    }

    fun getOriginBitmap(context: Context, path: String?, placeHolder: Int? = null): Bitmap? {
        return try {
            val request = Glide.with(context)
                .asBitmap()
                .load(path)
            if (placeHolder != null) request.placeholder(placeHolder)
            // Returns the bitmap at its decoded size with no crop. Blocking and null-on-failure
            // behave as in getCircleBitmap.
            request.submit().get()
        } catch (e: Exception) {
            null
        }
    }

    fun getCircleOriginBitmap(context: Context, path: String?, placeHolder: Int? = null): Bitmap? {
        return try {
            val request = Glide.with(context)
                .asBitmap()
                .load(path)
            if (placeHolder != null) request.placeholder(placeHolder)
            // Circle-crops the full decoded bitmap without an override, unlike getCircleBitmap,
            // which first scales to size by size.
            request.centerCrop().circleCrop().submit().get()
        } catch (e: Exception) {
            null
        }
    }
}
