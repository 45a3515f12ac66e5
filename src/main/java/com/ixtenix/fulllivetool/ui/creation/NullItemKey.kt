/*
 * Ignores its argument and returns null for every item.
 */
package com.ixtenix.fulllivetool.ui.creation

private object NullItemKey: (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
