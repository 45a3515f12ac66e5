/*
 * Rx consumer that publishes each received banner list into Compose state, replacing the previous
 * list.
 */
package com.ixtenix.fulllivetool.ui.home

import androidx.compose.runtime.MutableState
import io.reactivex.rxjava3.functions.Consumer

class BannerPagerBannersConsumer<T>(private val banners: MutableState<List<T>>) : Consumer<List<T>> {

    override fun accept(it: List<T>) {
        banners.value = it
    }

}
