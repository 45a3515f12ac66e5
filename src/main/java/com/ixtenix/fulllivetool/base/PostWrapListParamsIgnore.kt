/*
 * One shared no-op instance accepting a ParamsString, usable where no parameter callback is
 * wanted.
 */
package com.ixtenix.fulllivetool.base

object PostWrapListParamsIgnore : (ParamsString) -> Unit {
    override fun invoke(params: ParamsString) {
        // 请求参数回调的默认空实现，表示外部不关心此回调
    }
}
