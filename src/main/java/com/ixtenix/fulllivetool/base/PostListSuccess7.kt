package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Passes the list as received; anything thrown by successCallback escapes accept.
 */
class PostListSuccess7<T>(
  private val successCallback: (List<T>) -> Unit
) : Consumer<List<T>> {
  override fun accept(it: List<T>) {
    successCallback(it)
  }
}
