package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Forwards the emitted String unchanged; an empty string is passed on too.
 */
internal class PostStringSuccess20<T>(
  private val successCallback: (String) -> Unit
) : Consumer<String> {
  override fun accept(it: String) {
    successCallback(it)
  }
}
