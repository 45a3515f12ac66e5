/*
 * One shared singleton serves every caller; invoke drops the Throwable it receives.
 */
package com.ixtenix.fulllivetool.base

object PostWrapListErrorIgnore : (Throwable) -> Unit {
    override fun invoke(value: Throwable) {
        // 错误回调的默认空实现，表示外部不关心此回调
    }
}
