package com.ixtenix.fulllivetool.base

/**
 * Accepts a ParamsString and does nothing; one instance serves all callers.
 */
object PostListParamsIgnore9 : (ParamsString) -> Unit {
  override fun invoke(it: ParamsString) {
  }
}
