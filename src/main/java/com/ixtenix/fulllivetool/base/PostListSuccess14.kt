package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Forwards each emitted list once per accept call to successCallback.
 */
class PostListSuccess14<T>(
  private val successCallback: (List<T>) -> Unit
) : Consumer<List<T>> {
  override fun accept(it: List<T>) {
    successCallback(it)
  }
}
