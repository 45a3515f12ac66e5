/*
 * Distinguishes three kinds of wallpaper list load as a closed set of constants.
 */
package com.ixtenix.fulllivetool.ui.material

enum class WallpaperLoadType {
    INITIAL,
    REFRESH,
    APPEND
}
