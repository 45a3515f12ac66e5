/*
 * Derives an item key for an index from the album alone, so the position does not affect the key.
 */
package com.ixtenix.fulllivetool.ui.material

private class AlbumPageKeys(
    private val albumKey: (WallpaperAlbum) -> Any,
    private val albums: List<WallpaperAlbum>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return albumKey(albums[index])
    }
}
