/*
 * Wraps a plain Throwable lambda as an RxJava Consumer, so an error slot forwards each failure to
 * it.
 */
package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

class PostWrapListFail<T>(
    private val failCallback: (t: Throwable) -> Unit
) : Consumer<Throwable> {
    override fun accept(fail: Throwable) {
        failCallback(fail)
    }
}
