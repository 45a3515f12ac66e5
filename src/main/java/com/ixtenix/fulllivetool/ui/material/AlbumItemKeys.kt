/*
 * Turns a list index into a key by passing the index and its album to albumKey.
 */
package com.ixtenix.fulllivetool.ui.material

private class AlbumItemKeys(
    private val albumKey: (Int, WallpaperAlbum) -> Any,
    private val albums: List<WallpaperAlbum>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return albumKey(index, albums[index])
    }
}
