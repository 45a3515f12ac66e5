/*
 * Gives activities a transparent system bar layout drawn under the bars, a lazily built progress
 * dialog and a soft keyboard hide helper. The setListData adapter extension loads one page of a
 * ListBean into a BaseQuickAdapter. It then sets the load-more state from the page number, the
 * page size and the total page count.
 */
package com.ixtenix.fulllivetool.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtenix.fulllivetool.bean.ListBean
import com.ixtenix.fulllivetool.utils.ProgressDialog

/**
 * Activity基类
 * 1、统一沉浸式
 * 2、进度提示
 * 3、软键盘隐藏
 */
abstract class BaseActivity : AppCompatActivity() {

    open val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // System bar flags and colours are applied before super.onCreate, ahead of any content
        // view a subclass sets.
        initSystemBar()
        super.onCreate(savedInstanceState)
    }

    open fun initSystemBar(isWhite: Boolean = false) {
        // With isWhite false the light status bar flag is added for dark icons; with true only
        // layout-stable is set, leaving light icons.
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
        val view = currentFocus
        // Without a focused view there is no window token to pass, so nothing is hidden.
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

fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.setListData(
    currentPage: Int,
    listBean: ListBean<T>?,
    list: List<T>? = null
) {
    if (listBean == null) {
        setList(null)
        loadMoreModule.loadMoreEnd(true)
        return
    }
    val pageSize = listBean.pageSize ?: 10
    val totalPage = listBean.totalPage ?: 1
    // A non-empty list argument replaces listBean.list; an empty or null one falls back to it.
    val newList = list?.takeIf { it.isNotEmpty() } ?: listBean.list
    val listSize = newList?.size ?: 0
    // For example, on page 1 with pageSize 10, 7 items are shown and load-more ends, while 10
    // items mark the load complete so that the next page can load. Later pages are appended, and
    // load-more ends once currentPage reaches totalPage or when a page comes back empty.
    if (currentPage == 1) {
        // 首页
        if (listSize < pageSize) {
            // 一页都不够
            setList(newList)
            loadMoreModule.loadMoreEnd(true)
        } else {
            // 够一页
            setList(newList)
            loadMoreModule.loadMoreComplete()
        }
    } else {
        // 非首页
        if (!newList.isNullOrEmpty()) {
            if (currentPage >= totalPage) {
                addData(newList)
                loadMoreModule.loadMoreEnd(true)
            } else {
                addData(newList)
                loadMoreModule.loadMoreComplete()
            }
        } else {
            loadMoreModule.loadMoreEnd(true)
        }
    }
}
