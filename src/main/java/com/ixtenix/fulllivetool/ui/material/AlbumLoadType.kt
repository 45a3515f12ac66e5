package com.ixtenix.fulllivetool.ui.material

/**
 * Private at top level, so only code in this file can use it.
 */
private enum class AlbumLoadType {
    INITIAL,
    REFRESH
}
