/*
 * RxJava error handler for a user info refresh: it clears loading through the callback, then shows
 * the update error message together with the thrown failure.
 */
package com.ixtenix.fulllivetool.activity

import androidx.activity.ComponentActivity
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.toastError
import io.reactivex.rxjava3.functions.Consumer

internal class RefreshUserInfoErrorConsumer(
    private val onLoadingChange: (Boolean) -> Unit,
    private val activity: ComponentActivity
) : Consumer<Throwable> {
    override fun accept(fail: Throwable) {
        onLoadingChange(false)
        activity.toastError(activity.getString(R.string.update_user_info_error), fail)
    }
}
