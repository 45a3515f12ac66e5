/*
 * Unregisters a profile event subscriber from the default EventBus when its Compose effect is
 * disposed.
 */
package com.ixtenix.fulllivetool.ui.profile

import androidx.compose.runtime.DisposableEffectResult

import org.greenrobot.eventbus.EventBus

internal class EventSubscriberDisposable(
    private val subscriber: ProfileEventSubscriber
) : DisposableEffectResult {

    override fun dispose() {
        // Skips the call when the subscriber is not currently registered.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber)
        }
    }
}
