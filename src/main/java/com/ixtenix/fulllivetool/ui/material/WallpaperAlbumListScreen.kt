/*
 * Shows one wallpaper album as a two-column grid with pull-to-refresh. A single
 * MutableState<AlbumDetailState> holds the album, the loading flags and the error. The first load,
 * pull-to-refresh and tap-to-retry all go through loadAlbumDetail. A full-screen spinner or error
 * text is shown only while no album has loaded. After that the grid stays visible through
 * refreshes and refresh failures, and tapping a card runs a WallpaperAlbumClick for that card.
 */
package com.ixtenix.fulllivetool.ui.material

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.RxHttpHelper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner

/** 专辑详情：app/wallpaper/albumDetail 的壁纸网格，点击进入壁纸详情 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun WallpaperAlbumListScreen(albumId: Long, albumTitle: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // The state is not keyed by albumId. A new albumId keeps the previous album on screen until
    // its own load succeeds.
    val state = remember { mutableStateOf(AlbumDetailState()) }
    // This runs once for each albumId. An INITIAL load drives the centred spinner, not the pull
    // indicator.
    LaunchedEffect(albumId) { loadAlbumDetail(owner, albumId, state, AlbumLoadType.INITIAL) }
    // Pulling calls a REFRESH load, which sets isRefreshing first. That flag drives both this
    // state and the indicator below.
    val pullRefreshState = rememberPullRefreshState(state.value.isRefreshing, {
        loadAlbumDetail(owner, albumId, state, AlbumLoadType.REFRESH)
    })
    val album = state.value.album
    // Until an album arrives, an empty list lets the grid code run unchanged.
    val wallpapers = album?.wallpaperList ?: mutableListOf()

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0B0C)).statusBarsPadding()) {
        Box(modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp), contentAlignment = Alignment.CenterStart) {
            IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                Image(painter = painterResource(R.mipmap.arrow_back_icon), contentDescription = "返回", modifier = Modifier.size(36.dp))
            }
            Text(
                text = album?.title?.takeIf { it.isNotBlank() } ?: albumTitle,
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        Box(modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState)) {
            val error = state.value.errorMessage
            when {
                // The spinner and error text replace the grid only while album is null. The else
                // branch also covers the moment before the first load starts, which draws an empty
                // grid.
                state.value.isLoading && album == null -> CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center))
                error != null && album == null -> Text(
                    text = "$error\n点击重试",
                    color = Color.White,
                    modifier = Modifier.align(Alignment.Center).clickable {
                        // Retry uses INITIAL, so the centred spinner shows again while it loads.
                        loadAlbumDetail(owner, albumId, state, AlbumLoadType.INITIAL)
                    }
                )
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The description spans both columns as a header item and is left out when
                    // blank.
                    if (!album?.desp.isNullOrBlank()) {
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            Text(text = album?.desp.orEmpty(), color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
                        }
                    }
                    // The key is the wallpaper id, or the object's hashCode when the id is null.
                    // Keys must be unique within the grid. Because wallpapers is empty whenever
                    // album is null, album is non-null whenever a card is built.
                    itemsIndexed(wallpapers, key = { _, w -> w.id ?: w.hashCode() }) { index, wallpaper ->
                        WallpaperCard(
                            wallpaper = wallpaper,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = remember(wallpapers, index) { WallpaperAlbumClick(context, wallpapers, index, album!!) }
                        )
                    }
                }
            }
            // The indicator is drawn last, so it sits on top of the grid or error content.
            PullRefreshIndicator(state.value.isRefreshing, pullRefreshState, Modifier.align(Alignment.TopCenter))
        }
    }
}

/**
 * Clears any previous error and sets exactly one of isLoading or isRefreshing according to type.
 * The album is kept, so the current grid stays visible during the request.
 */
private fun loadAlbumDetail(owner: LifecycleOwner, albumId: Long, state: MutableState<AlbumDetailState>, type: AlbumLoadType) {
    state.value = state.value.copy(
        isLoading = type == AlbumLoadType.INITIAL,
        isRefreshing = type == AlbumLoadType.REFRESH,
        errorMessage = null
    )
    // albumId is sent as a string field. The success block receives the parsed WallpaperAlbum as
    // this.
    RxHttpHelper.postBean<WallpaperAlbum>(owner, BaseApi.getAlbumDetail, { add("albumId", albumId.toString()) }, {
        // Success replaces the whole state, so both loading flags and the error return to
        // AlbumDetailState's defaults.
        state.value = AlbumDetailState(album = this)
    }, {
        // Failure keeps the album and shows the throwable's message, or 加载失败 when it has none.
        state.value = state.value.copy(isLoading = false, isRefreshing = false, errorMessage = it.message ?: "加载失败")
    })
}
