/*
 * Drives the video creation screen's convert button and the player's thumbnail, using Compose
 * state holders that the caller owns and passes in. Small named wrappers read or write those
 * holders, and the action functions go through several of them. Converting pauses the player and
 * checks that the device supports the conversion. It then marks a conversion as in progress and
 * hands the video URL to the export activity before closing the current one. The thumbnail helper
 * picks a bitmap from state and places it in the player's thumb container.
 */
package com.ixtenix.fulllivetool.ui.creation

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.activity.VideoExportActivity
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.ImageLoader
import com.lxj.xpopup.XPopup
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer

/**
 * Shows a confirm dialog on the activity; only the confirm button acts, running onConfirm when one
 * is given, while the cancel action is empty.
 */
private fun showConfirmPopup(
    activity: ComponentActivity,
    title: String,
    message: String,
    onConfirm: (() -> Unit)? = null
) {
    XPopup.Builder(activity)
        .asConfirm(title, message, "", "确定", {
            onConfirm?.invoke()
        }, {

        }, true)
        .show()
}

/**
 * Each accessor here and further down only reads or writes the given Compose state; a read made
 * during composition subscribes that composable, so a later write recomposes it.
 */
fun readPlayer(state: MutableState<GSYVideoPlayer?>): GSYVideoPlayer? = state.value

fun readFloat6(state: MutableFloatState): Float = state.floatValue

private fun readFloat9(state: MutableFloatState): Float = state.floatValue

private fun readBoolean12(state: MutableState<Boolean>): Boolean = state.value

fun writeIsPlaying(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun readRange15(state: MutableState<ClosedFloatingPointRange<Float>?>): ClosedFloatingPointRange<Float>? = state.value

private fun readThumbnails(state: MutableState<List<Bitmap>>): List<Bitmap> = state.value

private fun readThumbnail(state: MutableState<Bitmap?>): Bitmap? = state.value

private fun readFloat24(state: MutableFloatState): Float = state.floatValue

private fun readInt27(state: MutableState<Int>): Int = state.value

private fun writeInt28(state: MutableState<Int>, value: Int) { state.value = value }

private fun readInt30(state: MutableState<Int>): Int = state.value

private fun writeInt31(state: MutableState<Int>, value: Int) { state.value = value }

private fun readBoolean33(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean34(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readIsConverting(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsConverting(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun readFloat39(state: MutableFloatState): Float = state.floatValue

private fun readBoolean42(state: MutableState<Boolean>): Boolean = state.value

fun writeBoolean43(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun readFloat45(state: MutableFloatState): Float = state.floatValue

private fun readFloat48(state: MutableFloatState): Float = state.floatValue

private fun readBoolean51(state: MutableState<Boolean>): Boolean = state.value

fun writeBoolean52(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readInt54(state: MutableState<Int>): Int = state.value

fun writeInt55(state: MutableState<Int>, value: Int) { state.value = value }

private fun readString57(state: MutableState<String?>): String? = state.value

private fun readString60(state: MutableState<String?>): String? = state.value

private fun readBoolean63(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolean64(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun onConvertClick(
    activity: ComponentActivity?,
    context: Context,
    url: String,
    isConverting: MutableState<Boolean>,
    player: MutableState<GSYVideoPlayer?>,
    isPlaying: MutableState<Boolean>,
    customName: MutableState<String?>,
    isCopyright: MutableState<Boolean>
) {
    // A repeat tap after a conversion has started returns here, so the export activity is not
    // launched again while the flag stays set.
    if (readIsConverting(isConverting)) return

    // Pause playing
    val p = readPlayer(player)
    // A null player compares as not equal to true and is skipped; pausing also clears isPlaying so
    // the UI state matches the player.
    if (p?.isInPlayingState == true) {
        p.onVideoPause()
        writeIsPlaying(isPlaying, false)
    }

    // The pause above runs first, so a missing activity still stops playback but launches nothing.
    val act = activity ?: return

    // An unsupported device gets a notice and returns before the flag is set, so the user can tap
    // again later.
    if (!CommonUtil.isMotionPhotoSupported(context)) {
        showConfirmPopup(act, "温馨提示", "抱歉，您的设备目前不支持该转换。")
        return
    }

    // The flag is set before launching, so taps that arrive before finish are caught by the guard
    // at the top.
    writeIsConverting(isConverting, true)
    CommonHttpUtil.countFunStartCreate()
    // The video url is both the video and its cover, as VideoExportPickCallback passes them; start takes no name
    // or copyright flag.
    VideoExportActivity.start(act, url, 0L, 0L, url)
    // Finishing removes this screen, so going back from the export activity does not return here.
    act.finish()
}

// Shows the chosen cover, or else the first frame, or else the video itself, as the player's thumbnail
private fun updateThumbnail(
    videoPath: String,
    player: MutableState<GSYVideoPlayer?>,
    thumbnail: MutableState<Bitmap?>,
    thumbnails: MutableState<List<Bitmap>>,
    view: FrameLayout
) {
    // Only a StandardGSYVideoPlayer is handled; any other player type, or no player, leaves the
    // thumbnail unchanged.
    val videoPlayer = readPlayer(player) as? StandardGSYVideoPlayer ?: return
    // Reuses the player's own thumb ImageView when it has one; otherwise it builds a full-size,
    // center-cropped one and registers it with the player as its thumb view.
    val imageView = (videoPlayer.thumbImageView as? ImageView) ?: ImageView(view.context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        videoPlayer.thumbImageView = this
        videoPlayer.thumbImageView?.visibility = View.VISIBLE
    }

    // Precedence example: with a chosen cover set, the cover is shown; with no cover and
    // thumbnails [a, b], a is shown; with neither, the image is loaded from the video path.
    val bitmapForDisplay = readThumbnail(thumbnail) ?: readThumbnails(thumbnails).firstOrNull()
    if (bitmapForDisplay == null)  ImageLoader.showImageCenterCrop(imageView, videoPath)
    else  imageView.setImageBitmap(bitmapForDisplay)
    val thumb = videoPlayer.findViewById<android.view.ViewGroup?>(R.id.thumb)
    // The view is moved only when its parent differs, which avoids clearing and re-adding it on
    // every refresh; removeAllViews drops whatever the container showed before.
    if (thumb != null && imageView.parent != thumb) {
        thumb.removeAllViews()
        thumb.addView(imageView)
    }
}

/**
 * These accessors cover plain MutableState<Int> and MutableState<Float> holders and behave the
 * same way as the ones above.
 */
fun readInt72_1(state: MutableState<Int>): Int = state.value

private fun writeInt72_2(state: MutableState<Int>, value: Int) { state.value = value }

fun readFloat72_7(state: MutableState<Float>): Float = state.value

fun writeFloat72_8(state: MutableState<Float>, value: Float) { state.value = value }

fun readFloat72_10(state: MutableState<Float>): Float = state.value

fun writeFloat72_11(state: MutableState<Float>, value: Float) { state.value = value }

private fun readFloat72_13(state: MutableState<Float>): Float = state.value

private fun writeFloat72_14(state: MutableState<Float>, value: Float) { state.value = value }

fun readFloat72_16(state: MutableState<Float>): Float = state.value

private fun writeFloat72_17(state: MutableState<Float>, value: Float) { state.value = value }

fun readFloat72_19(state: MutableState<Float>): Float = state.value

private fun writeFloat72_20(state: MutableState<Float>, value: Float) { state.value = value }
