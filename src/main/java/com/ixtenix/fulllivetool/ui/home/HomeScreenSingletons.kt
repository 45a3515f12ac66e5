/*
 * Defines top-level composables for the home screen: a 14 dp and a 12 dp spacer shaped for
 * lazy-list items, and a theme-background Surface that wraps HomeScreen.
 */
package com.ixtenix.fulllivetool.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

val topSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(14.dp))
}

val itemSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(12.dp))
}

val homeScreenContent: @Composable () -> Unit = {
    HomeScreen()
}

/**
 * Passes the shared homeScreenContent val rather than a fresh lambda, so the content is the same
 * instance every time.
 */
val homeScreenSurface: @Composable () -> Unit = {
    Surface(
        color = MaterialTheme.colorScheme.background, content = homeScreenContent
    )
}
