package com.ixtenix.fulllivetool.base

import io.reactivex.rxjava3.functions.Consumer

/**
 * Passes the raw String result, even an empty one, to successCallback unparsed.
 * Forwards the String as received; no trimming or parsing happens here.
 * Delivers the received String unchanged to successCallback on each accept.
 * Passes the String through; an exception thrown by successCallback escapes accept.
 * Hands the String result to successCallback exactly as it was emitted.
 * Forwards the emitted String unchanged; an empty string is passed on too.
 */
internal class PostStringSuccess<T>(
  private val successCallback: (String) -> Unit
) : Consumer<String> {
  override fun accept(it: String) {
    successCallback(it)
  }
}
