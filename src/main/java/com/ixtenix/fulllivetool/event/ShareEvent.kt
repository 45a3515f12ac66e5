/*
 * Immutable holder of one required success flag, with data-class equality and copy.
 */
package com.ixtenix.fulllivetool.event

data class ShareEvent(
    val success: Boolean
)
