/*
 * Immutable holder of one optional message, null when the constructor omits it.
 */
package com.ixtenix.fulllivetool.event

data class LoginExpiredEvent(
    val message:String? = null
)
