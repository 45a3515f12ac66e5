/*
 * Content-type function that gives every album the same null type.
 */
package com.ixtenix.fulllivetool.ui.material

private val NullContentType: ((WallpaperAlbum) -> Any?) = { null }
