/*
 * Click action that reports its fixed tab index to onTabSelected.
 */
package com.ixtenix.fulllivetool.ui.material

class TabSelectAction(
    private val onTabSelected: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onTabSelected(index)
    }
}
