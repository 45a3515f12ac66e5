/*
 * Gives a lazy list the content type for an index by applying contentType to that album.
 */
package com.ixtenix.fulllivetool.ui.material

private class AlbumPageContentTypes(
    private val contentType: (WallpaperAlbum) -> Any?,
    private val albums: List<WallpaperAlbum>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(albums[index])
    }
}
