/*
 * Adapts a scan-login helper into a DisposableEffect result, so leaving composition stops
 * scanning.
 */
package com.ixtenix.fulllivetool.ui.login

import androidx.compose.runtime.DisposableEffectResult
import com.ixtenix.fulllivetool.utils.WeChatScanLoginHelper

/**
 * 释放时停止扫码登录。
 */
class ScanLoginDisposable(
    private val scanLoginHelper: WeChatScanLoginHelper
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or restarts because its keys changed.
     */
    override fun dispose() {
        scanLoginHelper.stop()
    }
}
