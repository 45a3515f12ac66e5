/*
 * Holds three optional resource URLs, and @Parcelize generates the Parcelable code used to pass
 * them between components.
 */
package com.ixtenix.fulllivetool.ui.material

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WallpaperResourceData(
    val picUrl: String? = null,
    val coverUrl: String? = null,
    val androidResUrl: String? = null
) : Parcelable
