package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Forwards the String as received; no trimming or parsing happens here.
 */
internal class PostStringSuccess7<T>(
  private val successCallback: (String) -> Unit
) : Consumer<String> {
  override fun accept(it: String) {
    successCallback(it)
  }
}
