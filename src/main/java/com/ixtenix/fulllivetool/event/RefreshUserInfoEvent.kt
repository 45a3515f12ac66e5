/*
 * Immutable holder of a required refresh flag and an optional message that defaults to null.
 */
package com.ixtenix.fulllivetool.event

data class RefreshUserInfoEvent(
    val refresh:Boolean,
    val message:String? = null
)
