/*
 * Immutable holder of an integer code and an optional error message that defaults to null.
 */
package com.ixtenix.fulllivetool.event

data class WxPayEvent(
    val code: Int,
    val errMsg: String? = null
)
