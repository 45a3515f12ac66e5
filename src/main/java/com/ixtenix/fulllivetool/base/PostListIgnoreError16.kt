package com.ixtenix.fulllivetool.base

/**
 * Stateless object that ignores any Throwable and returns without side effects.
 */
object PostListIgnoreError16 : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
  }
}
