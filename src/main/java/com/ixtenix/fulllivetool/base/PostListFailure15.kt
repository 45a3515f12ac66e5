package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Forwards the failure unchanged; an exception from failCallback escapes accept.
 */
class PostListFailure15<T>(private val failCallback: (Throwable) -> Unit) :
  Consumer<Throwable> {
  override fun accept(fail: Throwable) {
    failCallback(fail)
  }
}
