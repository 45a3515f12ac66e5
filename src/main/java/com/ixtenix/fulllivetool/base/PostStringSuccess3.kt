package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Passes the raw String result, even an empty one, to successCallback unparsed.
 */
internal class PostStringSuccess3<T>(
  private val successCallback: (String) -> Unit
) : Consumer<String> {
  override fun accept(it: String) {
    successCallback(it)
  }
}
