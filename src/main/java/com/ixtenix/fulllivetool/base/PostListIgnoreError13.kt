package com.ixtenix.fulllivetool.base

/**
 * Error sink with an empty body; exceptions handed here are discarded.
 */
object PostListIgnoreError13 : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
  }
}
