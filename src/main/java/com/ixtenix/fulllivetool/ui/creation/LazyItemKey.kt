/*
 * Turns a per-item key function into a lookup by index over items.
 */
package com.ixtenix.fulllivetool.ui.creation

private class LazyItemKey(
    val key: (Any?) -> Any,
    val items: List<Any?>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
