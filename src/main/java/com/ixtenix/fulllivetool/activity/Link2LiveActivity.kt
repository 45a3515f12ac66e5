/*
 * Hosts the Link2Live Compose screen in its own activity, drawn edge to edge under the app theme.
 * Callers open it through the companion start helper, and the screen's back action simply finishes
 * the activity.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.remember
import com.ixtenix.fulllivetool.ui.link2live.Link2LiveScreen
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme

class Link2LiveActivity : ComponentActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, Link2LiveActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            FullLiveToolTheme {
                // Remember keyed on the activity keeps one lambda instance across recompositions,
                // so Link2LiveScreen is not handed a new back callback on each redraw.
                val back = remember(this) { { finish() } }
                Link2LiveScreen(back)
            }
        }
    }
}
