/*
 * Holds a banner's nested payload: an album id and a url that stays reassignable after
 * construction.
 */
package com.ixtenix.fulllivetool.ui.home

data class BannerObjectData(
    val albumId: String? = "",
    var url: String? = ""
)
