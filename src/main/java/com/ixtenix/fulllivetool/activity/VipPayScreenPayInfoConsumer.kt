/*
 * Takes the loaded pay info and writes it into the Compose states it shares with the screen, then
 * picks a default meal and ends the loading.
 */
package com.ixtenix.fulllivetool.activity

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ixtenix.fulllivetool.bean.PayInfoBean
import io.reactivex.rxjava3.functions.Consumer

// MARK: - 数据流
class VipPayScreenPayInfoConsumer(
    private val payInfoState: MutableState<PayInfoBean?>,
    private val selectedIndexState: MutableIntState,
    private val isPayLoadingState: MutableState<Boolean>
): Consumer<PayInfoBean> {
    override fun accept(res: PayInfoBean) {
        payInfoState.value = res
        // 默认选中推荐套餐，否则保持第一个
        res.mealList?.forEachIndexed { index, meal ->
            if (meal.selection == 1 && selectedIndexState.intValue == 0) {
                selectedIndexState.intValue = index
            }
        }
        isPayLoadingState.value = false
    }
}
