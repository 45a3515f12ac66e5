/*
 * Defines top-level composable lambdas for the back and import icons, each a 36 dp mipmap image,
 * so screens can pass them as slot content.
 */
package com.ixtenix.fulllivetool.ui.creation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ixtenix.fulllivetool.R

/**
 * A top-level val is initialized once, so every caller shares this lambda instance.
 */
val backIconContent: @Composable () -> Unit = {
    Image(painter = painterResource(id = R.mipmap.arrow_back_icon), contentDescription = "返回", modifier = Modifier.size(36.dp))
}

val importIconContent: @Composable () -> Unit = {
    Image(painter = painterResource(id = R.mipmap.live_import_icon), contentDescription = "下载", modifier = Modifier.size(36.dp))
}
