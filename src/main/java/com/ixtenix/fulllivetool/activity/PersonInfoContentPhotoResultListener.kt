/*
 * Handles the photo picker result for the profile avatar by taking the first picked item's path
 * and showing it at once. It then chains upload, profile update and user refresh through
 * PersonInfoActivity while toggling the shared loading flag. All state lives in Compose
 * MutableState objects passed in by the caller, so each write here redraws the caller's UI.
 * isHeaderEnabled is set back to true on every branch, including cancel.
 */
package com.ixtenix.fulllivetool.activity

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

internal class PersonInfoContentPhotoResultListener(
    private val act: ComponentActivity,
    private val personInfoActivity: PersonInfoActivity,
    private val isHeaderEnabled: MutableState<Boolean>,
    private val selectedPhotoPath: MutableState<String>,
    private val avatarPath: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val imgUrl: MutableState<String>,
    private val userBean: MutableState<UserBean>
) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(data: ArrayList<LocalMedia>?) {
        // 处理返回的图片
        val path = PickPhotoUtils.getPickPhotoPath(data?.firstOrNull())
        if (!path.isNullOrBlank()) {
            selectedPhotoPath.value = path
            avatarPath.value = path
            // Loading stays on through upload, profile update and refresh. Only refreshUserInfo's
            // callback or an upload or update failure turns it off.
            isLoading.value = true
            // The callback's url holds the uploaded image address on success, but is shown as the
            // toast message on failure.
            personInfoActivity.uploadPhoto(act, selectedPhotoPath.value) { success, url ->
                if (success) {
                    imgUrl.value = url.orEmpty()
                    // Keeps the current nickname, or blank if it is null, and swaps only the
                    // avatar URL. The first lambda runs when the update fails and the trailing one
                    // runs when it succeeds.
                    personInfoActivity.updateInfo(
                        act, userBean.value.nickName ?: "", imgUrl.value,
                        { isLoading.value = false }
                    ) {
                        personInfoActivity.refreshUserInfo(act) {
                            isLoading.value = it
                        }
                    }
                    // The header is re-enabled as soon as the update chain starts, not after it
                    // finishes.
                    isHeaderEnabled.value = true
                } else {
                    isLoading.value = false
                    isHeaderEnabled.value = true
                    act.toast(url.orEmpty())
                }

            }
        } else {
            isHeaderEnabled.value = true
            act.toast(act.getString(R.string.photo_is_empty))
        }
    }

    override fun onCancel() {
        isHeaderEnabled.value = true
    }
}
