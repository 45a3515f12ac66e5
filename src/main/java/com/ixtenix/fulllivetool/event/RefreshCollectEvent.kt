/*
 * Immutable holder of one required refresh flag, which is all that equality compares.
 */
package com.ixtenix.fulllivetool.event

data class RefreshCollectEvent(
    val refresh:Boolean
)
