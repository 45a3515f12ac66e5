/*
 * Builds a tab's lazy item key from its index and category name via categoryKey.
 */
package com.ixtenix.fulllivetool.ui.material

private class TabItemKeys(
    private val categoryKey: (Int, String) -> Any,
    private val categories: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return categoryKey(index, categories[index])
    }
}
