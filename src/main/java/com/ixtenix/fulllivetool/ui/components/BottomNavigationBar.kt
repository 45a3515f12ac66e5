/*
 * Draws a three-tab bottom bar that holds no state of its own: the caller passes the selected
 * index in and gets the tapped tab's index back through onItemSelected.
 */
package com.ixtenix.fulllivetool.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Wallpaper
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 底部导航栏：0 首页，1 素材，2 我的。 */
@Composable
fun BottomNavigationBar(selectedItem: Int, onItemSelected: (Int) -> Unit) {
    // Each tab's position in this list is its index. Reordering the list changes the meaning of
    // every index the caller stores or compares.
    val tabs = listOf("首页" to Icons.Filled.Home, "素材" to Icons.Filled.Wallpaper, "我的" to Icons.Filled.Person)
    NavigationBar(containerColor = Color(0xFF161618)) {
        // A selectedItem outside 0..2 leaves every tab unselected.
        tabs.forEachIndexed { index, (label, icon) ->
            NavigationBarItem(
                selected = selectedItem == index,
                onClick = { onItemSelected(index) },
                icon = { Icon(icon, contentDescription = label) },
                label = { Text(label) }
            )
        }
    }
}
