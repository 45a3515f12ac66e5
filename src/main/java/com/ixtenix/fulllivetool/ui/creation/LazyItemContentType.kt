/*
 * Turns a per-item content-type function into a lookup by index over items.
 */
package com.ixtenix.fulllivetool.ui.creation

private class LazyItemContentType (
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
): (Int) -> Any?{
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
