package com.ixtenix.fulllivetool.utils

import android.content.Context
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView

/**
 * Wraps one XPopup loading view. The builder is kept and reused for each new popup.
 */
class ProgressDialog(context: Context) {

    private val popup = XPopup.Builder(context)
    private lateinit var loadingPopupView: LoadingPopupView

    fun show() {
        // Calling show() while a loading view is already up does nothing, so repeated calls don't
        // stack popups.
        if (this::loadingPopupView.isInitialized && loadingPopupView.isShow) {
            return
        } else {
            // Touching outside does not close it, so only dismiss() hides it.
            loadingPopupView = popup.dismissOnTouchOutside(false).asLoading()
            loadingPopupView.show()
        }
    }

    /**
     * Always builds a new popup and points the field at it, so dismiss() acts on this latest one.
     * A popup that is still showing is dismissed first, so none is left on screen.
     */
    fun show(progress: String) {
        dismiss()
        loadingPopupView = popup.dismissOnTouchOutside(false).asLoading(progress)
        loadingPopupView.show()
    }

    fun dismiss() {
        // Calling dismiss() before any show() does nothing.
        if (this::loadingPopupView.isInitialized) {
            loadingPopupView.dismiss()
        }
    }

}
