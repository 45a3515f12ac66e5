/*
 * Handles a successful feature-list response by splitting the item with alias startCreate from the
 * rest and publishing both into Compose state, with the supplied defaults used for whichever part
 * is missing.
 */
package com.ixtenix.fulllivetool.ui.home

import androidx.compose.runtime.MutableState
import com.ixtenix.fulllivetool.bean.ToolBoxBean
import com.ixtenix.fulllivetool.toJson
import com.orhanobut.logger.Logger
import io.reactivex.rxjava3.functions.Consumer

class HomeScreenFeaturesConsumer(private val defaultFeatureItems: List<ToolBoxBean>,
                                 private val defaultStartCreate: ToolBoxBean?,
                                 private val featureItems: MutableState<List<ToolBoxBean>>,
                                 private val startCreateItem: MutableState<ToolBoxBean?>) : Consumer<List<ToolBoxBean>> {

    override fun accept(it: List<ToolBoxBean>) {
        Logger.t("frag").i("getAndroidFun success------>" + it.toJson())

        if (it.isEmpty()) {

            featureItems.value = defaultFeatureItems
            startCreateItem.value = defaultStartCreate

        } else {

            // For example, [A, startCreate, B] gives start = the startCreate item and list = [A,
            // B]; a second startCreate item would be dropped from both.
            val start = it.firstOrNull { item ->

                item.alias == "startCreate"

            }

            val list = it.filter { item ->

                item.alias != "startCreate"

            }

            // A response holding only startCreate leaves the list empty, so the default features
            // are shown.
            featureItems.value = list.ifEmpty {

                defaultFeatureItems

            }

            startCreateItem.value = start ?: defaultStartCreate

        }

    }
}
