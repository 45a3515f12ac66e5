package com.ixtenix.fulllivetool.base

/**
 * Shared no-op error handler; every Throwable passed in is silently dropped.
 */
object PostListIgnoreError2 : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
  }
}
