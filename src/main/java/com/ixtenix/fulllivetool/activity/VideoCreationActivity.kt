/*
 * Hosts VideoCreationScreen in Compose for a video URI string taken from the launch Intent, and
 * finishes on the screen's back callback. Launch it through start so that the extra key matches.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixtenix.fulllivetool.ui.creation.VideoCreationScreen
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme

/** 视频创作：剪辑、变速、静音后保存到相册 */
class VideoCreationActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Without the extra, the activity finishes and returns before setContent, so nothing is
        // composed.
        val videoUri = intent.getStringExtra(EXTRA_VIDEO_URI) ?: run {
            finish()
            return
        }
        setContent {
            FullLiveToolTheme {
                VideoCreationScreen(videoUri = videoUri, onBack = { finish() })
            }
        }
    }

    companion object {
        private const val EXTRA_VIDEO_URI = "extra_video_uri"

        fun start(context: Context, videoUri: String) {
            context.startActivity(Intent(context, VideoCreationActivity::class.java).putExtra(EXTRA_VIDEO_URI, videoUri))
        }
    }
}
