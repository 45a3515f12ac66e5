/*
 * Describes one home banner entry; every field has a default, so any of them can be left out when
 * constructing it.
 */
package com.ixtenix.fulllivetool.ui.home

data class BannerData(
    val loginPower: Int? = 0,
    val type: Int? = 0,
    val picUrl: String? = "",
    val id: Long? = 0,
    val title: String = "",
    val datas: BannerObjectData? = null
)
