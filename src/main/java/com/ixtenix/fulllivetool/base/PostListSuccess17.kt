package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Hands the received list directly to successCallback without copying it.
 */
class PostListSuccess17<T>(
  private val successCallback: (List<T>) -> Unit
) : Consumer<List<T>> {
  override fun accept(it: List<T>) {
    successCallback(it)
  }
}
