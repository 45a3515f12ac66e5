package com.ixtenix.fulllivetool.base

/**
 * Shared no-op error handler; every Throwable passed in is silently dropped.
 * Singleton that swallows any Throwable, so failures reach no caller.
 * Error sink with an empty body; exceptions handed here are discarded.
 * Stateless object that ignores any Throwable and returns without side effects.
 * No-op Throwable handler; calling it never throws and changes no state.
 */
object PostListIgnoreError : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
  }
}
