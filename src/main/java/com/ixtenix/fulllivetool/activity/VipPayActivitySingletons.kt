/*
 * Holds shared Compose lambdas for the VIP pay screen. They are built once as object fields, so
 * each use receives the same instance instead of a new lambda.
 */
package com.ixtenix.fulllivetool.activity

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object VipPayActivitySingletons {
    /**
     * A white 24 dp back arrow. Its auto-mirrored form flips to point right in right-to-left
     * layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            modifier = Modifier.size(24.dp),
            tint = Color.White
        )
    }

    /**
     * Used as AnimatedVisibility content: a full-size black layer at half alpha with a centered
     * spinner, which dims the screen below while loading.
     */
    internal val loadingOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = Color(0xFFFFB88C))
        }
    }
}
