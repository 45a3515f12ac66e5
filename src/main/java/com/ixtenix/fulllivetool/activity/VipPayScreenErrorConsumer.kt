/*
 * Handles a failed pay-info load by showing the error as a toast and turning the shared loading
 * flag off.
 */
package com.ixtenix.fulllivetool.activity

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixtenix.fulllivetool.toast
import io.reactivex.rxjava3.functions.Consumer

class VipPayScreenErrorConsumer(
    private val context: Context,
    private val isPayLoadingState: MutableState<Boolean>
): Consumer<Throwable> {
    override fun accept(fail: Throwable) {
        (context as Activity).toast("加载失败: ${fail.message}")
        isPayLoadingState.value = false
    }
}
