/*
 * Shows a tabbed wallpaper browser: one request fetches the categories, each category becomes a
 * tab and a pager page, and each page lists albums of wallpaper cards that load page by page. The
 * per-category list state lives in wallpaperStates, a snapshot map keyed by category id.
 * loadWallpaperList writes to it and MaterialPageContent reads from it, so a finished request
 * recomposes only the pages that read that entry. Categories must arrive before any list is
 * requested. After that, the first category is loaded at once, and any other category is loaded
 * the first time its page becomes current. TabBar keeps the selected tab centred, and
 * WallpaperCard sizes each preview to the screen's shape.
 */
package com.ixtenix.fulllivetool.ui.material

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import rxhttp.RxHttp

@Composable
fun MaterialScreen(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit = {}
) {
    val context = LocalContext.current
    val categories = remember { mutableStateOf<List<WallpaperCategory>>(emptyList()) }
    val categoriesLoading = remember { mutableStateOf(false) }
    val categoryError = remember { mutableStateOf<String?>(null) }
    // Entries are created only by loadWallpaperList. A missing key means that category has never
    // been requested.
    val wallpaperStates = remember { mutableStateMapOf<Long, WallpaperListState>() }
    // With no categories there is one placeholder title, so the pager still has a single page on
    // which to show the loading spinner or the category error. Null or blank titles get a fixed
    // fallback name.
    val tabs = if (categories.value.isEmpty()) {
        listOf("加载中")
    } else {
        categories.value.map { category ->
            category.title?.takeIf { it.isNotBlank() } ?: "未命名"
        }
    }
    // The page count is read through the lambda, so the pager follows the tab count: one page
    // before the categories load, then one page per category.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    val scope = rememberCoroutineScope()

    // Marks categories as loading and clears the old error, then posts the request. On success the
    // list is sorted by id ascending, so page i shows sorted[i]. For example, ids 7, 3, 5 become
    // pages for 3, 5, 7. On failure the list is emptied and the error text is kept.
    fun loadCategories() {
        categoriesLoading.value = true
        categoryError.value = null

        val params = ParamsString(BaseApi.getWallpaperCategory)
        RxHttp.postJson(params.url)
            .addAll(params.param)
            .toObservableResponseList(WallpaperCategory::class.java)
            .subscribe(
                { list ->
                    val sorted = list.sortedBy { it.id }
                    categories.value = sorted
                    categoriesLoading.value = false
                    categoryError.value = null
                    // Forced so the first page loads right away. loadWallpaperList writes this
                    // id's entry before it returns, so when the effect below reruns for the new
                    // categories it finds the key and does not request the list again.
                    sorted.firstOrNull()?.id?.let { id ->
                        loadWallpaperList(wallpaperStates, id, WallpaperLoadType.INITIAL, force = true)
                    }
                },
                { throwable ->
                    categoriesLoading.value = false
                    categoryError.value = throwable.message ?: "分类加载失败"
                    // An empty list turns the tabs back into the single placeholder page, which
                    // then takes the error branch and offers a retry.
                    categories.value = emptyList()
                }
            )
    }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        loadCategories()
    }

    // Reruns when the category list changes or the pager settles on another page. Only categories
    // without an entry are loaded, so going back to a tab keeps the albums it already has.
    LaunchedEffect(categories.value, pagerState.currentPage) {
        // Exits on the placeholder page, where there are no categories, or when the category has
        // no id.
        val currentCategoryId = categories.value.getOrNull(pagerState.currentPage)?.id ?: return@LaunchedEffect
        if (!wallpaperStates.containsKey(currentCategoryId)) {
            loadWallpaperList(wallpaperStates, currentCategoryId, WallpaperLoadType.INITIAL, force = true)
        }
    }
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {},
        containerColor = Color(0xFF0B0B0C)
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // coerceAtMost keeps the selected index inside the tab list even if the pager's
            // current page is larger than the new tab count. Tabs stay disabled while only the
            // placeholder is shown.
            TabBar(
                tabs = tabs,
                selectedIndex = pagerState.currentPage.coerceAtMost(tabs.lastIndex),
                enabled = categories.value.isNotEmpty(),
                onTabSelected = { index ->
                    scope.launch {
                        // animateScrollToPage suspends, so it runs in the screen's coroutine
                        // scope. The page change it causes then triggers the loading effect above.
                        pagerState.animateScrollToPage(index)
                    }
                }
            )

            // weight(1f) gives the pager the height left below the tab row.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
            ) { pageIndex ->
                val activeCategory = categories.value.getOrNull(pageIndex)
                // Only the placeholder page has no category. Its retry and refresh reload the
                // categories, and loading more does nothing because there is no list to page.
                if (activeCategory == null) {
                    MaterialPageContent(
                        albums = emptyList(),
                        isLoading = categoriesLoading.value,
                        isRefreshing = false,
                        isAppending = false,
                        hasMore = false,
                        errorMessage = categoryError.value,
                        onRetry = { loadCategories() },
                        onRefresh = { loadCategories() },
                        onLoadMore = {}
                    )
                    return@HorizontalPager
                }

                // Until the effect above creates the entry, the page shows the loading spinner
                // instead of an empty list.
                val listState = wallpaperStates[activeCategory.id]
                    ?: WallpaperListState(isLoading = true)
                // Retry and refresh are forced. Load-more is not forced, so loadWallpaperList
                // drops it when there are no more pages or an append is already running.
                MaterialPageContent(
                    albums = listState.albums,
                    isLoading = listState.isLoading,
                    isRefreshing = listState.isRefreshing,
                    isAppending = listState.isAppending,
                    hasMore = listState.hasMore,
                    errorMessage = listState.errorMessage,
                    onRetry = {
                        loadWallpaperList(wallpaperStates, activeCategory.id, WallpaperLoadType.INITIAL, force = true)
                    },
                    onRefresh = {
                        loadWallpaperList(wallpaperStates, activeCategory.id, WallpaperLoadType.REFRESH, force = true)
                    },
                    onLoadMore = {
                        loadWallpaperList(wallpaperStates, activeCategory.id, WallpaperLoadType.APPEND)
                    }
                )
            }
        }
    }
}

/**
 * Works out which page to request from the load type and the stored state, applies the
 * duplicate-request checks unless force is set, marks the entry as busy, then posts the request.
 * Success goes to the consumer built by wallpaperListConsumer. Failure restores the state captured
 * before the request and adds an error message.
 */
private fun loadWallpaperList(
    states: androidx.compose.runtime.snapshots.SnapshotStateMap<Long, WallpaperListState>,
    categoryId: Long,
    type: WallpaperLoadType = WallpaperLoadType.INITIAL,
    force: Boolean = false
) {
    val current = states[categoryId] ?: WallpaperListState()
    // Initial and refresh both restart at page 1. Append asks for the next page, so a stored
    // pageNo of 3 requests page 4.
    val targetPageNo = when (type) {
        WallpaperLoadType.INITIAL, WallpaperLoadType.REFRESH -> 1
        WallpaperLoadType.APPEND -> current.pageNo + 1
    }
    // When force is true none of these checks apply, and a request starts even if one is already
    // running for this category.
    if (!force) {
        when (type) {
            WallpaperLoadType.INITIAL -> {
                // A plain initial load is skipped while one is running or once albums exist.
                if (current.isLoading || current.albums.isNotEmpty()) return
            }

            WallpaperLoadType.REFRESH -> {
                if (current.isRefreshing) return
            }

            WallpaperLoadType.APPEND -> {
                if (!current.hasMore || current.isAppending) return
            }
        }
    }
    // Exactly one busy flag is set for the load type and the others are cleared. Albums and pageNo
    // are kept, so an existing list stays on screen during a refresh or an append.
    states[categoryId] = current.copy(
        isLoading = type == WallpaperLoadType.INITIAL,
        isRefreshing = type == WallpaperLoadType.REFRESH,
        isAppending = type == WallpaperLoadType.APPEND,
        errorMessage = null
    )

    val params = ParamsString(BaseApi.getWallpaperList)
        .add("categoryId", categoryId.toString())
        .add("pageNo", targetPageNo.toString())
    RxHttp.postJson(params.url)
        .addAll(params.param)
        .toObservableResponse(WallpaperListResponse::class.java)
        .subscribe(
            wallpaperListConsumer(targetPageNo, current, states, categoryId),
            { throwable ->
                states[categoryId] = current.copy(
                    isLoading = false,
                    isRefreshing = false,
                    isAppending = false,
                    errorMessage = throwable.message ?: "加载失败"
                )
            }
        )
}

/**
 * A horizontally scrolling tab row. The width of each tab in pixels is collected by index in
 * tabWidths, which is shared with the item content, and the effect uses those widths to scroll the
 * selected tab to the centre.
 */
@Composable
private fun TabBar(
    tabs: List<String>,
    selectedIndex: Int,
    enabled: Boolean = true,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val density = androidx.compose.ui.platform.LocalDensity.current
    val tabWidths = remember { mutableStateMapOf<Int, Int>() }
    val tabSpacing = 10.dp
    val horizontalPadding = 0.dp

    // Keep the selected tab centred in the row once every tab width is known
    androidx.compose.runtime.LaunchedEffect(
        selectedIndex,
        tabs.size,
        enabled,
        listState.layoutInfo.viewportSize.width,
        tabWidths.toMap()
    ) {
        // tabWidths.toMap() is a fresh copy compared by value, so the effect restarts whenever a
        // width is added or changes. The viewport-width key restarts it after the first layout.
        if (!enabled || tabs.isEmpty()) return@LaunchedEffect
        val viewportWidth = listState.layoutInfo.viewportSize.width
        // The viewport is 0 wide before the row is measured, so there is nothing to centre against
        // yet.
        if (viewportWidth == 0) return@LaunchedEffect
        // Entries left over from a longer tab list do not matter, because only indices up to
        // tabs.size are read. Tabs that were never laid out have no width yet, so an off-screen
        // selected tab is scrolled into view instead; the widths it brings in run this again.
        if (tabWidths.size < tabs.size) {
            if (listState.layoutInfo.visibleItemsInfo.none { it.index == selectedIndex }) {
                listState.animateScrollToItem(selectedIndex)
            }
            return@LaunchedEffect
        }

        val spacePx = with(density) { tabSpacing.roundToPx() }
        val paddingPx = with(density) { horizontalPadding.roundToPx() }
        val offsets = mutableListOf<Int>()
        var currentOffset = paddingPx
        // Stops if any index in range has no width, which can happen when the map's size comes
        // from leftover indices of an earlier, longer tab list.
        val widths = tabs.indices.map { index ->
            tabWidths[index] ?: return@LaunchedEffect
        }
        // Offsets are the left edges of the tabs. With 0 padding, widths 100, 80, 120 and a 30 px
        // gap, the offsets are 0, 130, 240 and the total is 360.
        widths.forEachIndexed { index, width ->
            offsets.add(currentOffset)
            currentOffset += width
            if (index != widths.lastIndex) {
                currentOffset += spacePx
            }
        }
        val totalContentWidth = currentOffset + paddingPx
        // When every tab fits in the viewport the row cannot scroll, so nothing is moved.
        if (totalContentWidth <= viewportWidth) return@LaunchedEffect

        // Centres the tab. With a 200 px viewport and tab 2 above: 240 − (200 − 120) / 2 = 200.
        // The clamp to [0, 160] gives 160, so the row stops at its end.
        val targetOffset = offsets[selectedIndex] - (viewportWidth - widths[selectedIndex]) / 2
        val clampedOffset = targetOffset.coerceIn(0, (totalContentWidth - viewportWidth).coerceAtLeast(0))
        // animateScrollToItem takes an item index plus a pixel offset. The pixel position 160
        // becomes the last tab starting at or before it, tab 1 at 130, plus 30 px.
        val targetIndex = offsets.indexOfLast { it <= clampedOffset }
        if (targetIndex >= 0) {
            listState.animateScrollToItem(targetIndex, clampedOffset - offsets[targetIndex])
        }
    }
    androidx.compose.foundation.lazy.LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        state = listState,
        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = horizontalPadding),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(tabSpacing)
    ) {
        // Each item's content is built by TabBarItemContent from the whole tab list, the
        // selection, the enabled flag, the click callback and the shared width map, then invoked
        // with the item scope and index.
        items(tabs.size) { TabBarItemContent(tabs, selectedIndex, enabled, onTabSelected, tabWidths)(this, it) }
    }
}

/**
 * A tab label above a 24×2 dp underline slot. An unselected tab gets an empty spacer of the same
 * size, so every tab has the same height and the text does not shift when the selection moves. A
 * disabled tab gets no click handler.
 */
@Composable
fun TabItem(
    text: String,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val clickableModifier = if (enabled) modifier.clickable(onClick = onClick) else modifier

    Column(
        modifier = clickableModifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = text,
            color = when {
                // The disabled check comes first, so a disabled tab is dimmed even when it is the
                // selected one.
                !enabled -> Color.White.copy(alpha = 0.35f)
                selected -> Color.White
                else -> Color.White.copy(alpha = 0.5f)
            },
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            if (selected) {
                Box(
                    modifier = Modifier
                        .width(24.dp)
                        .height(2.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(Color.White)
                )
            } else {
                Spacer(modifier = Modifier.width(24.dp).height(2.dp))
            }
        }
    }
}

/**
 * Picks one of three views in order: a spinner when loading with no albums, a message with a retry
 * button when there is an error and no albums, and otherwise the album list with pull-to-refresh
 * and automatic loading of more. An error while albums are present falls through to the list.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MaterialPageContent(
    albums: List<WallpaperAlbum>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    isAppending: Boolean,
    hasMore: Boolean,
    errorMessage: String?,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier
) {
    when {
        isLoading && albums.isEmpty() -> {
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .padding(top = 32.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Color.White)
            }
        }

        errorMessage != null && albums.isEmpty() -> {
            Column(
                modifier = modifier
                    .fillMaxSize()
                    .padding(start = 32.dp, top = 48.dp, end = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = errorMessage,
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "点击重试",
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White.copy(alpha = 0.12f))
                        .clickable { onRetry() }
                        .padding(horizontal = 18.dp, vertical = 10.dp),
                    color = Color.White
                )
            }
        }

        else -> {
            val listState = androidx.compose.foundation.lazy.rememberLazyListState()
            val pullRefreshState = rememberPullRefreshState(
                refreshing = isRefreshing,
                onRefresh = onRefresh
            )

            // Request the next page when the list is scrolled near its end
            androidx.compose.runtime.LaunchedEffect(listState, hasMore, isAppending, isLoading) {
                // The keys restart collection whenever hasMore, isAppending or isLoading change,
                // so the check below always sees current values. snapshotFlow emits only when the
                // boolean changes, and the restart re-emits it, so once an append finishes the
                // next page loads if the end is still in view.
                snapshotFlow {
                    val layoutInfo = listState.layoutInfo
                    val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                    val totalItems = layoutInfo.totalItemsCount
                    // With 10 items, including the spinner item, this turns true once item 8 is
                    // visible. totalItems > 0 is needed because an empty list reports 0 as its
                    // last index, and 0 ≥ −2 would otherwise fire.
                    lastVisible >= totalItems - 2 && totalItems > 0
                }.collectLatest { shouldLoadMore ->
                    if (shouldLoadMore && hasMore && !isAppending && !isLoading) {
                        onLoadMore()
                    }
                }
            }

            Box(
                modifier = modifier
                    .fillMaxSize()
                    .pullRefresh(pullRefreshState)
            ) {
                androidx.compose.foundation.lazy.LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp),
                    state = listState,
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 140.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    // Album ids are the item keys, and a lazy list needs them to be unique.
                    items(albums, key = { it.id }) { album ->
                        WallpaperAlbumSection(album = album)
                    }
                    // The spinner is its own item, so it counts toward totalItemsCount in the
                    // end-of-list check.
                    if (isAppending) {
                        item {
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(color = Color.White)
                            }
                        }
                    }
                }

                // Drawn after the list, so it sits on top of it at the top centre.
                PullRefreshIndicator(
                    refreshing = isRefreshing,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    backgroundColor = Color.White,
                    contentColor = Color.Black
                )
            }
        }
    }
}

/**
 * An album header with its title (or a fallback), a single-line description and the issue name on
 * the right, above a horizontal row of cards whose content comes from WallpaperAlbumItemContent.
 */
@Composable
fun WallpaperAlbumSection(
    album: WallpaperAlbum,
    modifier: Modifier = Modifier
) {
    val localContext = LocalContext.current
    val cardListState = rememberLazyListState()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = album.title.orEmpty().ifBlank { "未命名专辑" },
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = album.desp.orEmpty(),
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                )
            }
            Text(
                text = album.issueName ?: "",
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 12.sp
            )
        }

        androidx.compose.foundation.lazy.LazyRow(
            state = cardListState,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // A null wallpaper list is treated as empty.
            val wallpapers = album.wallpaperList ?: mutableListOf()
            // The key falls back to the item's hashCode when the id is null, and keys must stay
            // unique within the row.
            itemsIndexed(
                items = wallpapers,
                key = { _, wallpaper -> wallpaper.id ?: wallpaper.hashCode() }
            ) { index, _ ->
                WallpaperAlbumItemContent(wallpapers, localContext, wallpapers, album)(this, index)
            }
        }
    }
}

@Composable
fun WallpaperCard(
    wallpaper: WallpaperItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(12.dp)
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp
    val screenHeightDp = configuration.screenHeightDp
    // The card takes the screen's width-to-height ratio, clamped to 0.4–0.6. A 411×891 dp screen
    // gives about 0.46, while 800×1280 gives 0.625, which becomes 0.6. coerceAtLeast(1) avoids
    // dividing by zero.
    val imageAspectRatio = (screenWidthDp.coerceAtLeast(1)
        .toFloat() / screenHeightDp.coerceAtLeast(1))
        .coerceIn(0.4f, 0.6f)
    val context = LocalContext.current
    val density = androidx.compose.ui.platform.LocalDensity.current
    val imageWidthPx = with(density) { 168.dp.roundToPx() }
    // The height in pixels matches the card, so the image is decoded at display size. At density 2
    // the width is 336 px, and with a ratio of 0.5 the height is 672 px.
    val imageHeightPx = (imageWidthPx / imageAspectRatio).roundToInt().coerceAtLeast(1)
    // Uses the preview URL first, then the cover URL, then the picture URL.
    val previewUrl = wallpaper.previewUrl
        ?: wallpaper.resDatas?.coverUrl
        ?: wallpaper.resDatas?.picUrl
    // The request is rebuilt only when the URL or the pixel size changes. A null or blank URL
    // gives null, which shows the gradient placeholder instead.
    val imageRequest = remember(previewUrl, imageWidthPx, imageHeightPx) {
        previewUrl
            ?.takeIf { it.isNotBlank() }
            ?.let { url ->
                ImageRequest.Builder(context)
                    .data(url)
                    .size(imageWidthPx, imageHeightPx)
                    .scale(Scale.FILL)
                    .precision(Precision.EXACT)
                    .crossfade(true)
                    .build()
            }
    }
    // Types 0 and 1 get a badge label. Any other type gets an empty string, which hides the badge.
    val subtitle = when (wallpaper.type) {
        0 -> "静态"
        1 -> "实况"
        else -> ""
    }

    Box(
        modifier = modifier
            .width(168.dp)
            .aspectRatio(imageAspectRatio)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
    ) {
        if (imageRequest != null) {
            AsyncImage(
                model = imageRequest,
                contentDescription = wallpaper.titleFallback(),
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF2B2F3A),
                                Color(0xFF0B0B0C)
                            )
                        )
                    )
            )
        }
        // Darkens the card towards the bottom, under the white title text.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.65f)
                        )
                    )
                )
        )

        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = wallpaper.titleFallback(),
                color = Color.White,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
            )
            // The badge is drawn only for the two known types.
            if (subtitle.isNotBlank()) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Color.White.copy(alpha = 0.2f))
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = subtitle,
                        color = Color.White,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/**
 * The fixed title shown on the card and used as the image's content description, picked from the
 * wallpaper type with a generic fallback.
 */
private fun WallpaperItem.titleFallback(): String {
    return when (type) {
        0 -> "静态壁纸"
        1 -> "实况壁纸"
        else -> "精选壁纸"
    }
}

/**
 * Renders the full screen for the IDE preview. The category request still starts from its
 * LaunchedEffect.
 */
@Preview
@Composable
private fun MaterialScreenPreview() {
    FullLiveToolTheme(true, false) {
        MaterialScreen()
    }
}
