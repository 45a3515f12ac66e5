/*
 * Shows the Compose collection screen in an edge-to-edge theme and asks it to reload whenever a
 * RefreshCollectEvent arrives on the default EventBus while a user is logged in. The activity
 * subscribes from onStart and stays subscribed until onDestroy. Each accepted event bumps a
 * Compose int state that the screen receives as refreshTrigger.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.ixtenix.fulllivetool.event.RefreshCollectEvent
import com.ixtenix.fulllivetool.isLogin
import com.ixtenix.fulllivetool.ui.collection.CollectionScreen
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectionActivity : ComponentActivity() {

    /**
     * setContent reads this value, so each increment recomposes CollectionScreen with the new
     * number, e.g. 0 becomes 1 on the first accepted event.
     */
    private var refreshTrigger by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            FullLiveToolTheme {
                CollectionScreen(
                    onBack = { finish() },
                    refreshTrigger = refreshTrigger,
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshCollectEvent) {
        // Events that arrive while logged out are dropped and leave the counter unchanged.
        if (!isLogin()) return
        refreshTrigger++
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again after every stop, so this check keeps EventBus from being asked to
        // register a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CollectionActivity::class.java)
            context.startActivity(intent)
        }
    }
}
