/*
 * Supplies fixed composable content for the link screen: two RowScope button labels at 16 sp,
 * differing only in text and weight, and a grey 14 sp input placeholder.
 */
package com.ixtenix.fulllivetool.ui.link2live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val pasteButtonText: @Composable (RowScope.() -> Unit) = { Text("粘贴内容", fontSize = 16.sp, fontWeight = FontWeight.Medium) }

internal val startButtonText: @Composable (RowScope.() -> Unit) = { Text("开始制作", fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }

/**
 * Its type has no RowScope receiver, unlike the button labels, so it fits a slot taking a plain
 * composable lambda.
 */
internal val linkInputPlaceholder: @Composable (() -> Unit) = { Text("请输入或者粘贴链接地址", fontSize = 14.sp, color = Color(0xFF666666)) }
