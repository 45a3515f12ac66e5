/*
 * Checks and requests runtime permission groups through the XXPermissions library, with one
 * check/request pair per feature: photos plus media location, photos, videos, photos and videos,
 * camera, audio recording, and location. Each check passes a fixed permission list to
 * XXPermissions.isGrantedPermissions and returns its Boolean. Each request sends the same list
 * through XXPermissions.with(context).permissions(...).request and reduces the outcome to one
 * Boolean for the caller's callback. Every group except location also includes the
 * write-external-storage permission. The object holds no state, so its methods can be called in
 * any order.
 */
package com.ixtenix.fulllivetool.utils

import android.content.Context
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists

/**
 * The list in each isXxxGranted method must match the list in its requestXxx partner; otherwise a
 * fully granted request could still leave the check returning false.
 */
object PermissionUtil {

    // 是否有读写相册和位置权限
    fun isReadPhotoAndAccessMediaLocationGranted(context: Context): Boolean {

        // Returns true only when all three permissions are granted, so one missing permission
        // makes the whole check false.
        return XXPermissions.isGrantedPermissions(
            context,
            listOf(
                PermissionLists.getReadMediaImagesPermission(),
                PermissionLists.getWriteExternalStoragePermission(),
                PermissionLists.getAccessMediaLocationPermission()
            )
        )
    }

    // 请求读写相册和位置权限
    fun requestReadPhotoAndAccessMediaLocationPermission(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // The result lambda receives the granted and denied lists but reads only the denied one.
        // The callback gets true exactly when nothing was denied, and false even if two of the
        // three were granted.
        XXPermissions.with(context)
            .permissions(
                listOf(
                    PermissionLists.getReadMediaImagesPermission(),
                    PermissionLists.getWriteExternalStoragePermission(),
                    PermissionLists.getAccessMediaLocationPermission()
                )
            )
            .request { _, deniedList ->
                callback(deniedList.isEmpty())
            }
    }

    // 是否有读写相册权限
    fun isReadPhotoGranted(context: Context): Boolean {
        // Same as the photo-and-location check, minus the media-location permission.
        return XXPermissions.isGrantedPermissions(
            context,
            listOf(
                PermissionLists.getReadMediaImagesPermission(),
                PermissionLists.getWriteExternalStoragePermission()
            )
        )
    }

    // 请求读写相册权限
    fun requestReadPhotoPermission(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // The callback receives true only if both permissions end up granted.
        XXPermissions.with(context)
            .permissions(
                listOf(
                    PermissionLists.getReadMediaImagesPermission(),
                    PermissionLists.getWriteExternalStoragePermission()
                )
            )
            .request { _, deniedList ->
                callback(deniedList.isEmpty())
            }
    }

    // 是否有读写视频权限
    fun isReadVideoGranted(context: Context): Boolean {
        // Video counterpart of the photo check: read-media-video is paired with
        // write-external-storage, and both are required.
        return XXPermissions.isGrantedPermissions(
            context,
            listOf(
                PermissionLists.getReadMediaVideoPermission(),
                PermissionLists.getWriteExternalStoragePermission()
            )
        )
    }

    // 请求读写视频权限
    fun requestReadVideoPermission(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // Requests the same two permissions the video check reads, and a partial grant is reported
        // as false.
        XXPermissions.with(context)
            .permissions(
                listOf(
                    PermissionLists.getReadMediaVideoPermission(),
                    PermissionLists.getWriteExternalStoragePermission()
                )
            )
            .request { _, deniedList ->
                callback(deniedList.isEmpty())
            }
    }

    // 是否有读写相册和视频权限
    fun isReadPhotoAndVideoGranted(context: Context): Boolean {
        // Needs images, video and storage together, so holding only one media kind still yields
        // false.
        return XXPermissions.isGrantedPermissions(
            context,
            listOf(
                PermissionLists.getReadMediaImagesPermission(),
                PermissionLists.getReadMediaVideoPermission(),
                PermissionLists.getWriteExternalStoragePermission()
            )
        )
    }

    // 请求读写相册和视频权限
    fun requestReadPhotoAndVideoPermission(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // Mirrors the combined check's three permissions, and the callback fires with
        // deniedList.isEmpty() once the request returns.
        XXPermissions.with(context)
            .permissions(
                listOf(
                    PermissionLists.getReadMediaImagesPermission(),
                    PermissionLists.getReadMediaVideoPermission(),
                    PermissionLists.getWriteExternalStoragePermission()
                )
            )
            .request { _, deniedList ->
                callback(deniedList.isEmpty())
            }

    }

    // 是否有相机和读写相册的权限
    fun isCameraGranted(context: Context): Boolean {
        // Despite the camera name, write access to storage is also required for a true result.
        return XXPermissions.isGrantedPermissions(
            context,
            listOf(
                PermissionLists.getCameraPermission(),
                PermissionLists.getWriteExternalStoragePermission()
            )
        )
    }

    // 请求相机和读写相册的权限
    fun requestCameraPermission(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // Requests camera and storage together, so denying either one gives false.
        XXPermissions.with(context)
            .permissions(
                listOf(
                    PermissionLists.getCameraPermission(),
                    PermissionLists.getWriteExternalStoragePermission()
                )
            )
            .request { _, deniedList ->
                callback(deniedList.isEmpty())

            }
    }

    // 是否有录音和读写相册的权限
    fun isRecordAudioGranted(context: Context): Boolean {

        // Recording audio alone is not enough; write-external-storage must also be granted.
        return XXPermissions.isGrantedPermissions(
            context,
            listOf(
                PermissionLists.getRecordAudioPermission(),
                PermissionLists.getWriteExternalStoragePermission()
            )
        )
    }

    // 请求录音和读写相册的权限
    fun requestRecordAudioPermission(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // Follows the same all-or-nothing rule as the other requests.
        XXPermissions.with(context)
            .permissions(
                listOf(
                    PermissionLists.getRecordAudioPermission(),
                    PermissionLists.getWriteExternalStoragePermission()
                )
            )
            .request { _, deniedList ->
                callback(deniedList.isEmpty())
            }
    }


    // 是否有位置权限
    fun isLocationGranted(context: Context): Boolean {

        // Requires both fine and coarse location, so holding coarse alone returns false.
        return XXPermissions.isGrantedPermissions(
            context,
            listOf(
                PermissionLists.getAccessFineLocationPermission(),
                PermissionLists.getAccessCoarseLocationPermission()
            )
        )

    }

    // 请求位置权限
    fun requestLocationPermission(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        // The only group without the storage permission; the callback is true only when both
        // location permissions are granted.
        XXPermissions.with(context)
            .permissions(
                listOf(
                    PermissionLists.getAccessFineLocationPermission(),
                    PermissionLists.getAccessCoarseLocationPermission()
                )
            )
            .request { _, deniedList ->
                callback(deniedList.isEmpty())
            }
    }


}
