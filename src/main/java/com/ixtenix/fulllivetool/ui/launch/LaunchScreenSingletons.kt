/*
 * Holds shared composable lambdas for agree and disagree button labels, each showing a string
 * resource at 15 sp.
 */
package com.ixtenix.fulllivetool.ui.launch

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.ixtenix.fulllivetool.R

/**
 * Declared once at top level, so each use passes the same lambda object into a RowScope button
 * content slot.
 */
internal val agreeButtonText: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.pop_agree), fontSize = 15.sp) }

internal val disagreeButtonText: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.pop_disagree), fontSize = 15.sp) }
