/*
 * Defines white Material icons for the login dialog's close and back controls, each a
 * parameterless composable with a content description for accessibility.
 */
package com.ixtenix.fulllivetool.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val closeIcon: @Composable (() -> Unit) = { Icon(imageVector = Icons.Outlined.Close, contentDescription = "关闭", tint = Color.White) }

/**
 * Uses the auto-mirrored arrow, so the icon flips direction in right-to-left layouts.
 */
internal val backIcon: @Composable (() -> Unit) = { Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回", tint = Color.White) }
