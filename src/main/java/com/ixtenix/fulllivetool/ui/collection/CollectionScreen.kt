/*
 * Shows the user's collected wallpapers in a three-column grid, with pull-to-refresh and paging on
 * scroll. CollectionScreen keeps all list state in remembered holders and passes them to
 * loadCollectionList, which requests a page, replaces or appends the items and sets the flags.
 * loadMoreOnScroll gets the same holders from a snapshotFlow of grid layout info. isLoading,
 * isRefreshing and isAppending separate a first load, a pull refresh and a next-page load, and all
 * three are cleared when a response or error arrives.
 */
package com.ixtenix.fulllivetool.ui.collection

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.ui.material.WallpaperItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.RxHttp

/** 我的收藏：app/wallpaper/collectList 分页网格，refreshTrigger 变化时重新加载第一页 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CollectionScreen(onBack: () -> Unit, refreshTrigger: Int) {
    val context = LocalContext.current
    val items = remember { mutableStateOf<List<WallpaperItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }
    val isAppending = remember { mutableStateOf(false) }
    val hasMore = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val currentPage = remember { mutableIntStateOf(1) }
    val gridState = rememberLazyGridState()
    // One loader, so the initial load, refresh and retry pass the same holders and differ only in
    // page number.
    val load = { page: Int ->
        loadCollectionList(context, isRefreshing, isLoading, isAppending, errorMessage, items, currentPage, hasMore, page)
    }
    // Keyed on refreshTrigger, so the first composition and every new trigger value load page 1.
    LaunchedEffect(refreshTrigger) { load(1) }
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.layoutInfo }.collect {
            loadMoreOnScroll(it, hasMore, isAppending, isLoading, currentPage, context, isRefreshing, errorMessage, items)
        }
    }
    // Pull refresh sets isRefreshing before loading. loadCollectionList then leaves isLoading
    // false, so the centred spinner stays hidden and the pull indicator shows instead.
    val pullRefreshState = rememberPullRefreshState(isRefreshing.value, {
        isRefreshing.value = true
        load(1)
    })

    Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0B0C)).statusBarsPadding()) {
        Box(modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 4.dp), contentAlignment = Alignment.CenterStart) {
            IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                Image(painter = painterResource(R.mipmap.arrow_back_icon), contentDescription = "返回", modifier = Modifier.size(36.dp))
            }
            Text("我的收藏", modifier = Modifier.align(Alignment.Center), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }
        Box(modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState)) {
            val list = items.value
            // Placeholders appear only while the list is empty and are checked in order: the
            // spinner during a first load, then the error text with tap-to-retry, then the empty
            // text. The grid is composed in every case.
            when {
                isLoading.value && list.isEmpty() -> CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center))
                errorMessage.value != null && list.isEmpty() -> Text(
                    text = "${errorMessage.value}\n点击重试",
                    color = Color.White,
                    modifier = Modifier.align(Alignment.Center).clickable { load(1) }
                )
                list.isEmpty() -> Text("暂无收藏", color = Color.White.copy(alpha = 0.6f), modifier = Modifier.align(Alignment.Center))
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                state = gridState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                val content = CollectionItemContent(list, context)
                // The key lambda uses item.id, or the item's hashCode when id is null.
                items(list.size, key = CollectionItemKey({ _, item -> item.id ?: item.hashCode() }, list)::invoke,
                    contentType = CollectionItemContentType(list)::invoke) { content(this, it) }
            }
            PullRefreshIndicator(isRefreshing.value, pullRefreshState, Modifier.align(Alignment.TopCenter))
        }
    }
}

/** 收藏卡片：预览图，实况壁纸带角标 */
@Composable
fun CollectionCard(item: WallpaperItem, onClick: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxWidth().aspectRatio(0.56f).clip(RoundedCornerShape(8.dp))
            .background(Color.White.copy(alpha = 0.08f)).clickable(onClick = onClick)
    ) {
        AsyncImage(
            model = item.previewUrl ?: item.resDatas?.coverUrl ?: item.resDatas?.picUrl,
            contentDescription = if (item.type == 1) "实况壁纸" else "静态壁纸",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Here type 1 marks a live wallpaper, which gets the badge and its own content
        // description.
        if (item.type == 1) {
            Text(
                "实况",
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp).clip(RoundedCornerShape(99.dp))
                    .background(Color.Black.copy(alpha = 0.5f)).padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 10.sp
            )
        }
    }
}

/** 加载收藏列表第 page 页：第 1 页替换列表，之后的页追加 */
fun loadCollectionList(
    context: Context, isRefreshing: MutableState<Boolean>, isLoading: MutableState<Boolean>,
    isAppending: MutableState<Boolean>, errorMessage: MutableState<String?>,
    items: MutableState<List<WallpaperItem>>, currentPage: MutableIntState,
    hasMore: MutableState<Boolean>, page: Int
) {
    // Only one flag is raised: isAppending for later pages, or isLoading for page 1 unless a pull
    // refresh has already set isRefreshing. Any old error is cleared before the request.
    if (page > 1) isAppending.value = true else if (!isRefreshing.value) isLoading.value = true
    errorMessage.value = null
    val ps = ParamsString(BaseApi.getCollectWallpaperList).add("pageNo", page.toString())
    RxHttp.postJson(ps.url)
        .addAll(ps.param)
        .toObservableListBean(WallpaperItem::class.java)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ bean ->
            val list = bean.list.orEmpty()
            // Page 1 replaces the list. Later pages append, and distinctBy keeps the first item
            // per id, so [a, b] plus [b, c] gives [a, b, c]. Items whose id is null share one key,
            // so only the first of them survives.
            items.value = if (page == 1) list else (items.value + list).distinctBy { it.id }
            currentPage.intValue = page
            // hasMore holds only while page is below totalPage, and a missing totalPage counts as
            // 0. For example, page 2 of 3 leaves hasMore true and page 3 of 3 makes it false.
            hasMore.value = page < (bean.totalPage ?: 0)
            isLoading.value = false
            isRefreshing.value = false
            isAppending.value = false
        }, {
            isLoading.value = false
            isRefreshing.value = false
            isAppending.value = false
            errorMessage.value = it.message ?: "加载失败"
            // With an empty list, the error shows as the centred retry text, so the toast appears
            // only when items are already on screen.
            if (items.value.isNotEmpty()) context.toast(errorMessage.value!!)
        })
}
