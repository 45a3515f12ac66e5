package com.ixtenix.fulllivetool.base

/**
 * No-op Throwable handler; calling it never throws and changes no state.
 */
object PostListIgnoreError19 : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
  }
}
