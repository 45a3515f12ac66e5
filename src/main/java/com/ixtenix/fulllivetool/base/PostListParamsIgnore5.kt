package com.ixtenix.fulllivetool.base

/**
 * Shared no-op ParamsString handler; the argument is never read or kept.
 */
object PostListParamsIgnore5 : (ParamsString) -> Unit {
  override fun invoke(it: ParamsString) {
  }
}
