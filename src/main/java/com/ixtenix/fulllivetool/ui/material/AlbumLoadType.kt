package com.ixtenix.fulllivetool.ui.material

/**
 * Which busy flag a load of the album detail raises: the first load or a pull to refresh.
 */
enum class AlbumLoadType {
    INITIAL,
    REFRESH
}
