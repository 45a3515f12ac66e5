package com.ixtenix.fulllivetool.base

/**
 * Shared no-op ParamsString handler; the argument is never read or kept.
 * Accepts a ParamsString and does nothing; one instance serves all callers.
 */
object PostListParamsIgnore : (ParamsString) -> Unit {
  override fun invoke(it: ParamsString) {
  }
}
