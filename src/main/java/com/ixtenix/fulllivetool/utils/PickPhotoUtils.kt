/*
 * Lets the user pick one video or image from a PictureSelector gallery once the needed read
 * permission is granted, then turns the chosen LocalMedia into a file path. Each picker that
 * builds a selector passes the builder to a matching private check function as a lambda. That
 * function runs the lambda at once if permission is already granted. Otherwise it explains the
 * need in an XPopup confirm dialog, requests the permission only after the user confirms, and runs
 * the lambda only on a grant. Every builder uses the same style, the Glide engine, single
 * selection, no camera entry, and paging only below Android R. Results reach the caller's
 * OnResultCallbackListener, and getPickPhotoPath reduces a result to a single path.
 */
package com.ixtenix.fulllivetool.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import androidx.activity.ComponentActivity
import com.ixtenix.fulllivetool.dpToPx
import com.ixtenix.fulllivetool.toast
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.lxj.xpopup.XPopup

/**
 * Keeps no state of its own, since every call creates a new style, engine and selector, so the
 * methods can be called repeatedly and in any order.
 */
object PickPhotoUtils {

    /**
     * Builds a new style object on every call, so a change made to one picker's style never
     * reaches another.
     */
    private fun getPictureSelectorStyle(context: Context): PictureSelectorStyle {
        val pictureSelectorStyle = PictureSelectorStyle()
        //底部导航bar
        val bottomNavBarStyle = BottomNavBarStyle()
        // The height is given as 48 dp and converted with dpToPx for the current context, so the
        // bar keeps the same physical size across screen densities.
        bottomNavBarStyle.bottomNarBarHeight = context.dpToPx(48)

        val selectMainStyle = SelectMainStyle()
        // Only these two layout flags and the title bar's cancel button are changed; every other
        // style field keeps the library default.
        selectMainStyle.isCompleteSelectRelativeTop = true
        selectMainStyle.isPreviewSelectRelativeBottom = true
        val titleBarStyle = TitleBarStyle()
        titleBarStyle.isHideCancelButton = true

        pictureSelectorStyle.selectMainStyle = selectMainStyle
        pictureSelectorStyle.titleBarStyle = titleBarStyle
        pictureSelectorStyle.bottomBarStyle = bottomNavBarStyle
        return pictureSelectorStyle
    }

    /**
     * With maxSelectNum 1, SINGLE mode and isDirectReturnSingle(true), the callback's list holds
     * at most the one chosen video.
     */
    fun pickVideo(
        context: ComponentActivity,
        callBack: OnResultCallbackListener<LocalMedia>
    ) {
        // The selector is built only inside the permission lambda, so nothing opens when the user
        // dismisses the dialog or denies the request.
        checkVideoPermissionAndTip(context) {
            PictureSelector.create(context)
                .openGallery(SelectMimeType.ofVideo())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(getPictureSelectorStyle(context))
                .setMaxSelectNum(1)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDirectReturnSingle(true)
                .isWithSelectVideoImage(false)
                .isDisplayCamera(false)
                .isPageStrategy(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                .forResult(callBack)
        }
    }

    /** 选取一个视频，把它的路径交给 [listener]。 */
    fun pickVideo(context: ComponentActivity, listener: ClipPhotoResultListener) {
        // Adapts the path-based listener to the selector's LocalMedia callback, so the caller
        // receives a String? path instead of the media list.
        pickVideo(context, clipPathCallback(listener))
    }

    /**
     * onResult forwards only the first item's resolved path, and a null or empty result still
     * calls the listener, with null. onCancel is empty, so the listener is not called when the
     * user backs out.
     */
    private fun clipPathCallback(listener: ClipPhotoResultListener) = object : OnResultCallbackListener<LocalMedia> {
        override fun onResult(result: ArrayList<LocalMedia>?) {
            listener.getClipPhotoPath(getPickPhotoPath(result?.firstOrNull()))
        }

        override fun onCancel() {}
    }

    /**
     * Its permission dialog and denial toast are both built from purpose. Crop and compress
     * engines are added only when their flags are true.
     */
    fun pickPhoto(
        context: ComponentActivity,
        purpose: String,
        compress: Boolean = false,
        cropEnable: Boolean = false,
        callBack: OnResultCallbackListener<LocalMedia>
    ) {
        checkPhotoPermissionAndTip(context, purpose) {
            // isDirectReturnSingle is the inverse of cropEnable, and the crop engine is set only
            // when cropEnable is true, so the two settings always change together. When compress
            // is false, no compress engine is set.
            PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(getPictureSelectorStyle(context))
                .setMaxSelectNum(1)
                .isWithSelectVideoImage(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDirectReturnSingle(cropEnable.not())
                .setCropEngine(if (cropEnable) ImageFileCropEngine() else null)
                .setCompressEngine(if (compress) ImageCompressEngine() else null)
                .isDisplayCamera(false)
                .isPageStrategy(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                .forResult(callBack)
        }
    }

    /**
     * The only picker that checks read-photo together with media-location permission. Its dialog
     * says the picture is needed for adding a watermark.
     */
    fun pickPhoto(
        context: ComponentActivity,
        callBack: OnResultCallbackListener<LocalMedia>
    ) {
        checkPhotoAndMediaLocationPermissionAndTip(context) {
            PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(getPictureSelectorStyle(context))
                .setMaxSelectNum(1)
                .isWithSelectVideoImage(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDirectReturnSingle(true)
                .isDisplayCamera(false)
                .isPageStrategy(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                .forResult(callBack)
        }
    }

    /**
     * Takes a plain Context where the other pickers take ComponentActivity, and it always sets
     * both a crop and a compress engine. cropRatio goes to the crop engine as its first argument,
     * with 1f as the second.
     */
    fun pickLogoPhoto(
        context: Context,
        cropRatio: Float,
        callBack: OnResultCallbackListener<LocalMedia>
    ) {
        checkLogoPermissionAndTip(context) {
            PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(getPictureSelectorStyle(context))
                .setMaxSelectNum(1)
                .isWithSelectVideoImage(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDirectReturnSingle(true)
                .setCropEngine(ImageFileCropEngine(cropRatio, 1f))
                .setCompressEngine(ImageCompressEngine())
                .isDisplayCamera(false)
                .isPageStrategy(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                .forResult(callBack)
        }
    }

    /**
     * Same settings as pickLogoPhoto, except that the crop engine gets the fixed arguments 1f, 1f
     * and the permission text is about a header photo.
     */
    fun pickHeaderPhoto(
        context: ComponentActivity,
        callBack: OnResultCallbackListener<LocalMedia>
    ) {
        checkHeaderPermissionAndTip(context) {
            PictureSelector.create(context)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(getPictureSelectorStyle(context))
                .setMaxSelectNum(1)
                .isWithSelectVideoImage(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDirectReturnSingle(true)
                .setCropEngine(ImageFileCropEngine(1f, 1f))
                .setCompressEngine(ImageCompressEngine())
                .isDisplayCamera(false)
                .isPageStrategy(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                .forResult(callBack)
        }
    }

    /**
     * The only picker opened with ofAll, so its gallery is not limited to images or to videos. The
     * permission it checks is read-photo.
     */
    fun pickFeedbackPhoto(
        context: ComponentActivity,
        callBack: OnResultCallbackListener<LocalMedia>
    ) {
        checkFeedbackPermissionAndTip(context) {
            PictureSelector.create(context)
                .openGallery(SelectMimeType.ofAll())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectorUIStyle(getPictureSelectorStyle(context))
                .setMaxSelectNum(1)
                .isWithSelectVideoImage(false)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isDirectReturnSingle(true)
                .isDisplayCamera(false)
                .isPageStrategy(Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                .forResult(callBack)
        }
    }

    /**
     * When read-photo is already granted, this runs listener synchronously. Otherwise it shows a
     * confirm dialog, and confirming starts the system request. A grant runs listener, a denial
     * shows a toast, and closing the dialog without confirming does nothing.
     */
    private fun checkFeedbackPermissionAndTip(context: ComponentActivity, listener: () -> Unit) {
        if (PermissionUtil.isReadPhotoGranted(context)) {
            listener()
        } else {
            XPopup.Builder(context).asConfirm(
                "温馨提示",
                "请同意获取读取相册权限，以用来选择照片上传给客服人员了解信息。"
            ) {
                PermissionUtil.requestReadPhotoPermission(context) {
                    if (it) {
                        listener()
                    } else {
                        context.toast("请同意获取读取相册权限，以用来选择照片上传给客服人员了解信息。。")
                    }
                }
            }.show()
        }
    }

    /**
     * Follows the same flow as the feedback check, with only the dialog and toast text changed.
     */
    private fun checkHeaderPermissionAndTip(context: ComponentActivity, listener: () -> Unit) {
        if (PermissionUtil.isReadPhotoGranted(context)) {
            listener()
        } else {
            XPopup.Builder(context).asConfirm(
                "温馨提示",
                "请同意获取读取相册权限，以用来选择照片上传头像信息。"
            ) {
                PermissionUtil.requestReadPhotoPermission(context) {
                    if (it) {
                        listener()
                    } else {
                        context.toast("请同意获取读取相册权限，以用来选择照片上传头像信息。。")
                    }
                }
            }.show()
        }
    }

    /**
     * Accepts a plain Context to match pickLogoPhoto, and the same Context is passed to XPopup and
     * to the permission request.
     */
    private fun checkLogoPermissionAndTip(context: Context, listener: () -> Unit) {
        if (PermissionUtil.isReadPhotoGranted(context)) {
            listener()
        } else {
            XPopup.Builder(context).asConfirm(
                "温馨提示",
                "请同意获取读取相册权限，以用来选择照片上传品牌图。"
            ) {
                PermissionUtil.requestReadPhotoPermission(context) {
                    if (it) {
                        listener()
                    } else {
                        context.toast("请同意获取读取相册权限，以用来选择照片上传品牌图。。")
                    }
                }
            }.show()
        }
    }

    /**
     * purpose is placed into the same sentence for both the dialog and the toast, so it must be a
     * phrase that reads correctly after the fixed prefix.
     */
    private fun checkPhotoPermissionAndTip(
        context: ComponentActivity,
        purpose: String,
        listener: () -> Unit
    ) {
        if (PermissionUtil.isReadPhotoGranted(context)) {
            listener()
        } else {
            XPopup.Builder(context).asConfirm(
                "温馨提示",
                "请同意获取读取相册权限，以用来${purpose}。"
            ) {
                PermissionUtil.requestReadPhotoPermission(context) {
                    if (it) {
                        listener()
                    } else {
                        context.toast("请同意获取读取相册权限，以用来${purpose}。")
                    }
                }
            }.show()
        }
    }

    /**
     * Checks and requests read-photo and media-location together through one PermissionUtil pair,
     * so listener runs only when that combined check passes.
     */
    private fun checkPhotoAndMediaLocationPermissionAndTip(
        context: ComponentActivity,
        listener: () -> Unit
    ) {
        if (PermissionUtil.isReadPhotoAndAccessMediaLocationGranted(context)) {
            listener()
        } else {
            XPopup.Builder(context).asConfirm(
                "温馨提示",
                "请同意获取读取相册权限，以用来给图片加水印。"
            ) {
                PermissionUtil.requestReadPhotoAndAccessMediaLocationPermission(context) {
                    if (it) {
                        listener()
                    } else {
                        context.toast("请同意获取读取相册权限，以用来给图片加水印。")
                    }
                }
            }.show()
        }
    }

    /**
     * Uses PermissionUtil's video check and request pair rather than the photo pair.
     */
    private fun checkVideoPermissionAndTip(context: ComponentActivity, listener: () -> Unit) {
        if (PermissionUtil.isReadVideoGranted(context)) {
            listener()
        } else {
            XPopup.Builder(context).asConfirm(
                "温馨提示",
                "请同意获取读取相册权限，以用来选择视频上传。"
            ) {
                PermissionUtil.requestReadVideoPermission(context) {
                    if (it) {
                        listener()
                    } else {
                        context.toast("请同意获取读取相册权限，以用来选择视频上传。")
                    }
                }
            }.show()
        }
    }

    /**
     * Resolves a path in order of preference: cropped, then compressed, then real, then available.
     * For example, a blank cutPath with compressPath "/c/a.jpg" returns "/c/a.jpg" even when
     * realPath is set. A null media returns null.
     */
    fun getPickPhotoPath(media: LocalMedia?): String? {
        if (media == null) return null
        val path =
            if (media.cutPath.isNullOrBlank().not()) {
                media.cutPath
            } else if (media.compressPath.isNullOrBlank().not()) {
                media.compressPath
            } else if (media.realPath.isNullOrBlank().not()) {
                // The elvis fallbacks keep path non-null on these branches, so the !! below does
                // not throw. When all four paths are null or blank, the result is availablePath,
                // or "" if that is null.
                media.realPath ?: ""
            } else {
                media.availablePath ?: ""
            }
        // A path such as "/data/x.0" is reported as null, the same result as a null media.
        if (path!!.endsWith(".0")) return null
        return path
    }

    /**
     * Reads the selection from a result Intent. A missing or empty list returns "", not null, so a
     * caller that checks only for null will not notice that nothing was picked.
     */
    fun getPickPhotoPath(data: Intent?): String? {
        val selectList = PictureSelector.obtainSelectorList(data)
        return if (selectList.isNullOrEmpty()) {
            ""
        } else {
            // Only the first entry is used, and any further entries are ignored.
            val media = selectList.firstOrNull()
            getPickPhotoPath(media)
        }
    }

}
