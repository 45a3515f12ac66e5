/*
 * Opens the Compose detail screen for a list of wallpapers. start copies the items, the starting
 * index and the album title into Intent extras. onCreate reads them back and hands them to
 * WallpaperDetailScreen, with a back callback that finishes the activity.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixtenix.fulllivetool.ui.material.WallpaperDetailScreen
import com.ixtenix.fulllivetool.ui.material.WallpaperItem
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme

class WallpaperDetailActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // WallpaperItem must be Parcelable for the list to travel in the Intent. A missing extra
        // gives an empty list, and the index defaults to 0 without being checked against the list
        // size.
        val items = intent.getParcelableArrayListExtra<WallpaperItem>(EXTRA_ITEMS) ?: emptyList()
        val initialIndex = intent.getIntExtra(EXTRA_INDEX, 0)
        val albumTitle = intent.getStringExtra(EXTRA_TITLE) ?: ""

        setContent {
            FullLiveToolTheme {
                WallpaperDetailScreen(
                    wallpaperItems = items,
                    initialIndex = initialIndex,
                    albumTitle = albumTitle,
                    onBack = { finish() }
                )
            }
        }

    }

    companion object {
        private const val EXTRA_ITEMS = "extra_items"
        private const val EXTRA_INDEX = "extra_index"
        private const val EXTRA_TITLE = "extra_title"

        fun start(
            context: Context,
            items: List<WallpaperItem>,
            initialIndex: Int,
            albumTitle: String
        ) {
            val intent = Intent(context, WallpaperDetailActivity::class.java).apply {
                // The items are copied into an ArrayList because putParcelableArrayListExtra
                // accepts only that type.
                putParcelableArrayListExtra(EXTRA_ITEMS, ArrayList(items))
                putExtra(EXTRA_INDEX, initialIndex)
                putExtra(EXTRA_TITLE, albumTitle)
            }
            context.startActivity(intent)
        }
    }
}
