package com.ixtenix.fulllivetool.ui.material

/**
 * Returns null for every index; an out-of-range index still throws.
 */
private class TabItemNoContentType(
    private val categories: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned
        categories[index]
        return null
    }
}
