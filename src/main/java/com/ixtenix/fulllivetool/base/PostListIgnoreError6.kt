package com.ixtenix.fulllivetool.base

/**
 * Singleton that swallows any Throwable, so failures reach no caller.
 */
object PostListIgnoreError6 : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
  }
}
