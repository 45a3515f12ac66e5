package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Forwards the Throwable unchanged; nothing is wrapped, logged or retried here.
 */
class PostListFailure4<T>(private val failCallback: (Throwable) -> Unit) :
  Consumer<Throwable> {
  override fun accept(fail: Throwable) {
    failCallback(fail)
  }
}
