/*
 * Hosts the Compose album list screen for one album. start packs the album id and title into the
 * launching Intent, and onCreate reads them back under the same private keys. It passes them to
 * WallpaperAlbumListScreen, whose back callback finishes the activity.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixtenix.fulllivetool.ui.material.WallpaperAlbumListScreen
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme

class WallpaperAlbumListActivity:ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // A missing id extra yields 0 and a missing title yields an empty string, so the screen is
        // still built when the activity is launched without start.
        val albumId = intent.getLongExtra(EXTRA_ALBUM_ID, 0)
        val albumTitle = intent.getStringExtra(EXTRA_ALBUM_TITLE) ?: ""
        setContent {
            FullLiveToolTheme {
                WallpaperAlbumListScreen(albumId,albumTitle){
                    finish()
                }
            }
        }
    }

    companion object {
        private const val EXTRA_ALBUM_ID = "extra_album_id"
        private const val EXTRA_ALBUM_TITLE = "extra_album_title"

        fun start(
            context: Context,
            title: String,
            albumId: Long,
        ) {
            val intent = Intent(context, WallpaperAlbumListActivity::class.java).apply {
                putExtra(EXTRA_ALBUM_ID, albumId)
                putExtra(EXTRA_ALBUM_TITLE, title)
            }
            context.startActivity(intent)
        }
    }

}
