/*
 * Rx error consumer for the feature-list request that logs the failure message and resets both the
 * feature items and the start-create entry to the supplied defaults, so a failed load looks the
 * same as an empty response.
 */
package com.ixtenix.fulllivetool.ui.home

import androidx.compose.runtime.MutableState
import com.ixtenix.fulllivetool.bean.ToolBoxBean
import com.orhanobut.logger.Logger
import io.reactivex.rxjava3.functions.Consumer

class HomeScreenFeaturesErrorConsumer(private val defaultFeatureItems: List<ToolBoxBean>,
                                      private val defaultStartCreate: ToolBoxBean?,
                                      private val featureItems: MutableState<List<ToolBoxBean>>,
                                      private val startCreateItem: MutableState<ToolBoxBean?>) : Consumer<Throwable> {

    override fun accept(fail: Throwable) {
        Logger.t("frag").i("getAndroidFun error------>" + fail.message)

        featureItems.value = defaultFeatureItems
        startCreateItem.value = defaultStartCreate
    }

}
