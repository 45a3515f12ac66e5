/*
 * Groups two FunAuthItem entries with a status code and is not Parcelable.
 */
package com.ixtenix.fulllivetool.bean

data class FunAuthBean(
    var rewardAds: FunAuthItem? = null,
    var vip: FunAuthItem? = null,
    var status: Int? = 0
)
