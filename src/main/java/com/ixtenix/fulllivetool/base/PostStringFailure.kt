package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Hands the Throwable to failCallback unchanged; nothing is logged here.
 * Relays the failure as-is; failCallback alone decides what happens next.
 * Forwards the Throwable directly; its type and message are kept unchanged.
 * Sends the error unchanged to failCallback with no wrapping or retry.
 * Relays the Throwable as-is; nothing here catches exceptions from failCallback.
 * Passes the failure straight to failCallback; no logging or wrapping happens.
 */
internal class PostStringFailure<T>(private val failCallback: (Throwable) -> Unit) :
  Consumer<Throwable> {
  override fun accept(fail: Throwable) {
    failCallback(fail)
  }
}
