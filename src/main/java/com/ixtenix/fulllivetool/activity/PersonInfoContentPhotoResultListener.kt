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
    private val isHeaderEnabledDelegate: MutableState<Boolean>,
    private val selectedPhotoPathDelegate: MutableState<String>,
    private val avatarPathDelegate: MutableState<String?>,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val imgUrlDelegate: MutableState<String>,
    private val userBeanDelegate: MutableState<UserBean>
) : OnResultCallbackListener<LocalMedia> {

    /**
     * Only the first picked item is used. A null or empty result gives a blank path and takes the
     * else branch.
     */
    override fun onResult(data: ArrayList<LocalMedia>?) {
        // 处理返回的图片
        val path = PickPhotoUtils.getPickPhotoPath(data?.firstOrNull())
        if (!path.isNullOrBlank()) {
            selectedPhotoPathDelegate.value = path
            avatarPathDelegate.value = path
            // Loading stays on through upload, profile update and refresh. Only refreshUserInfo's
            // callback or an upload or update failure turns it off.
            isLoadingDelegate.value = true
            personInfoActivity.uploadPhoto(act, selectedPhotoPathDelegate.value) { it, url ->
                if (it) {
                    imgUrlDelegate.value = url.orEmpty()
                    // Only the avatar changes; a null nickname is sent as an empty string.
                    personInfoActivity.updateInfo(
                        act, userBeanDelegate.value.nickName ?: "", imgUrlDelegate.value,
                        { isLoadingDelegate.value = false }
                    ) {
                        personInfoActivity.refreshUserInfo(act) {
                            isLoadingDelegate.value = it
                        }
                    }
                    isHeaderEnabledDelegate.value = true
                } else {
                    isLoadingDelegate.value = false
                    isHeaderEnabledDelegate.value = true
                    // On failure the second callback argument is shown as the message, so it holds
                    // error text rather than a URL.
                    act.toast(url.orEmpty())
                }

            }
        } else {
            // The header is re-enabled on every early exit so the user can pick again.
            isHeaderEnabledDelegate.value = true
            act.toast(act.getString(R.string.photo_is_empty))
        }
    }

    override fun onCancel() {
        isHeaderEnabledDelegate.value = true
    }
}
