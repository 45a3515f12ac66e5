package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Hands the emitted list, even an empty one, straight to successCallback.
 */
class PostListSuccess3<T>(
  private val successCallback: (List<T>) -> Unit
) : Consumer<List<T>> {
  override fun accept(it: List<T>) {
    successCallback(it)
  }
}
