package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Delivers the received String unchanged to successCallback on each accept.
 */
internal class PostStringSuccess11<T>(
  private val successCallback: (String) -> Unit
) : Consumer<String> {
  override fun accept(it: String) {
    successCallback(it)
  }
}
