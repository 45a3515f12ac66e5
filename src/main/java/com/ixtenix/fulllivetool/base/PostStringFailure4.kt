package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Hands the Throwable to failCallback unchanged; nothing is logged here.
 */
internal class PostStringFailure4<T>(private val failCallback: (Throwable) -> Unit) :
  Consumer<Throwable> {
  override fun accept(fail: Throwable) {
    failCallback(fail)
  }
}
