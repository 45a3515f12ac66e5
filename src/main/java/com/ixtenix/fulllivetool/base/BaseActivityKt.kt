@file:JvmName("BaseActivityKt")

package com.ixtenix.fulllivetool.base

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixtenix.fulllivetool.bean.ListBean

/**
 * Fills the adapter for a 1-based page: page 1 replaces the list, later pages append. A non-empty
 * list overrides listBean.list.
 */
fun <T, VH : BaseViewHolder> BaseQuickAdapter<T, VH>.setListData(
    currentPage: Int,
    listBean: ListBean<T>?,
    list: List<T>? = null
) {
    // A null result clears the list and stops load-more.
    if (listBean == null) {
        setList(null)
        loadMoreModule.loadMoreEnd(true)
        return
    }
    // Missing sizes default to pageSize 10 and totalPage 1. Example: page 1 with 7 items ends
    // loading.
    val pageSize = listBean.pageSize ?: 10
    val totalPage = listBean.totalPage ?: 1
    val newList = list?.takeIf { it.isNotEmpty() } ?: listBean.list
    val listSize = newList?.size ?: 0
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
            // An empty later page ends loading even if totalPage is larger.
            loadMoreModule.loadMoreEnd(true)
        }
    }
}
