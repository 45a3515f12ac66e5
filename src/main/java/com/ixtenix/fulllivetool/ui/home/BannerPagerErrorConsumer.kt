/*
 * Rx error consumer that resets the banner state to an empty list and ignores the throwable's
 * details.
 */
package com.ixtenix.fulllivetool.ui.home

import androidx.compose.runtime.MutableState
import io.reactivex.rxjava3.functions.Consumer

class BannerPagerErrorConsumer<T>(private val banners: MutableState<List<T>>) : Consumer<Throwable> {

    override fun accept(fail: Throwable) {

        banners.value = emptyList()
    }

}
