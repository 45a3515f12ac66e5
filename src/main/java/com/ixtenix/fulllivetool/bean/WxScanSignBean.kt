/*
 * Immutable holder of five nullable strings, each defaulting to null when omitted.
 */
package com.ixtenix.fulllivetool.bean

data class WxScanSignBean(
    val noncestr: String? = null,
    val timestamp: String? = null,
    val signature: String? = null,
    val appid: String? = null,
    val ticket: String? = null
)
