package com.ixtenix.fulllivetool.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.ixtenix.fulllivetool.utils.ProgressDialog

/**
 * Activity基类
 * 1、统一沉浸式
 * 2、进度提示
 * 3、软键盘隐藏
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The dialog is built on first use, after the activity exists.
     */
    open val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the bar flags are set before the base class creates
        // anything.
        initSystemBar()
        super.onCreate(savedInstanceState)
    }

    open fun initSystemBar(isWhite: Boolean = false) {
        // isWhite drops the light-status-bar flag so icons stay light; both cases lay content out
        // under the transparent bars.
        val option =
            if (isWhite) View.SYSTEM_UI_FLAG_LAYOUT_STABLE else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility =
            option or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    /**
     * 隐藏软键盘
     */
    open fun hideSoftKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        val view = currentFocus
        if (view != null) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }


}
