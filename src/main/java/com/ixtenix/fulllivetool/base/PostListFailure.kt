package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Forwards the Throwable unchanged; nothing is wrapped, logged or retried here.
 * Relays the failure as-is to failCallback, which alone decides the handling.
 * Passes the Throwable straight through; its type and message stay unchanged.
 * Forwards the failure unchanged; an exception from failCallback escapes accept.
 * Sends the Throwable to failCallback with no wrapping or extra context.
 * Relays the error unchanged; any exception from failCallback escapes accept.
 */
class PostListFailure<T>(private val failCallback: (Throwable) -> Unit) :
  Consumer<Throwable> {
  override fun accept(fail: Throwable) {
    failCallback(fail)
  }
}
