/*
 * Reports soft-keyboard visibility for an activity: on each global layout pass of its content view
 * it measures how much of the root view's height lies below the visible window frame, and the
 * listener registered in init starts this as soon as the object is built.
 */
package com.ixtenix.fulllivetool.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

class KeyboardDetector(
    act: Activity,
    private val keyboardListener: ((Boolean) -> Unit)? = null
) {
    private val rootView: View = act.findViewById(android.R.id.content)
    private var lastHeight = 0

    init {
        startDetecting()
    }

    private fun startDetecting() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = rootView.rootView.height
            val keypadHeight = screenHeight - rect.bottom
            
            // Counts as visible above 15% of the root height: height 2400 with frame bottom 1500
            // gives 900 > 360, so true.
            val isKeyboardVisible = keypadHeight > screenHeight * 0.15
            // Fires only when the covered height changes, so a keyboard resize reports true again.
            if (keypadHeight != lastHeight) {
                lastHeight = keypadHeight
                keyboardListener?.invoke(isKeyboardVisible)
            }
        }
    }
}
