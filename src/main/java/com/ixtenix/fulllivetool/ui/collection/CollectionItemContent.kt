package com.ixtenix.fulllivetool.ui.collection

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixtenix.fulllivetool.activity.WallpaperDetailActivity
import com.ixtenix.fulllivetool.ui.material.WallpaperItem

/** 卡片内容，点击打开详情 */
class CollectionItemContent(
    private val items: List<WallpaperItem>, private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Sets collect to 1 on the list's own item before it reaches the card and the detail
        // screen.
        val item = items[index].apply { collect = 1 }
        // Keyed on context, items and index, so the click lambda is rebuilt only when one of them
        // changes.
        val click = remember(context, items, index) {
            { WallpaperDetailActivity.start(context, items, index, "我的收藏") }
        }

        CollectionCard(item = item, onClick = click)
    }
}
