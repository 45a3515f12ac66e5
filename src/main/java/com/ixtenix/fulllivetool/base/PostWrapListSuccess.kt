/*
 * Wraps a lambda as an RxJava Consumer of ListBean<T>, so a success slot forwards each emitted
 * list result to it unchanged.
 */
package com.ixtenix.fulllivetool.base

import com.ixtenix.fulllivetool.bean.ListBean
import io.reactivex.rxjava3.functions.Consumer

class PostWrapListSuccess<T>(
    private val successCallback: (ListBean<T>) -> Unit
) : Consumer<ListBean<T>> {
    override fun accept(value: ListBean<T>) {
        successCallback(value)
    }
}
