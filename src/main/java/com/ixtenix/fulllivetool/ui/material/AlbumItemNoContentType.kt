package com.ixtenix.fulllivetool.ui.material

/**
 * Returns null for every index; an out-of-range index still throws.
 */
private class AlbumItemNoContentType(
    private val albums: List<WallpaperAlbum>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned
        albums[index]
        return null
    }
}
