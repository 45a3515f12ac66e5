/*
 * Wraps content in a MaterialTheme that always uses the dark color scheme and the shared
 * typography. After each successful composition it makes the status bar transparent with light
 * icons.
 */
package com.ixtenix.fulllivetool.ui.theme

import android.app.Activity

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val DarkColorScheme =
    darkColorScheme(
        primary = Purple80,
        secondary = PurpleGrey80,
        tertiary = Pink80,
    )

@Composable
fun FullLiveToolTheme(
    darkTheme: Boolean = true,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    val colorScheme = DarkColorScheme

    val view = LocalView.current
    // SideEffect runs after every successful recomposition, so the window settings are applied
    // again each time.
    SideEffect {
        // Returns early when the view's context is not an Activity, because there is then no
        // window to style.
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        WindowCompat.getInsetsController(window, view).apply {
            window.statusBarColor = Color.Transparent.toArgb()
            isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content,
    )
}
