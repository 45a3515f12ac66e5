package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Hands the emitted list, even an empty one, straight to successCallback.
 * Passes the list as received; anything thrown by successCallback escapes accept.
 * Delivers the emitted list unchanged to successCallback, with no filtering.
 * Forwards each emitted list once per accept call to successCallback.
 * Hands the received list directly to successCallback without copying it.
 * Relays the list to successCallback; empty lists are passed on too.
 */
class PostListSuccess<T>(
  private val successCallback: (List<T>) -> Unit
) : Consumer<List<T>> {
  override fun accept(it: List<T>) {
    successCallback(it)
  }
}
