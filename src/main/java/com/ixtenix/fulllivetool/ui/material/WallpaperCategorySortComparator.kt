/*
 * Orders categories by ascending sort, with null sort values first.
 */
package com.ixtenix.fulllivetool.ui.material

private val WallpaperCategorySortComparator = Comparator<WallpaperCategory> { first, second ->
    compareValues(first.sort, second.sort)
}
