/*
 * Builds the home tab in Jetpack Compose: a banner carousel, a "start creating" card and a
 * two-column grid of tool cards, all stacked in one LazyColumn. HomeScreen first shows hard-coded
 * feature items and a start card held in Compose state. It then sends a toolbox request whose two
 * handlers receive those defaults and state holders, and it disposes that request when the screen
 * leaves composition. Each of the three tap handlers checks in the same order: browse mode shows a
 * toast, a logged-out user gets the login dialog, and only then does the action run. The video
 * conversions pick a file, ask the server for an object name, upload the file through OssUtil and
 * then start a conversion request. The other tools hand the picked file to dedicated callbacks,
 * and saveRawVideoToAlbum copies a bundled raw video into a new file and reports the media scan
 * result with a toast.
 */
package com.ixtenix.fulllivetool.ui.home

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.isLogin
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.activity.CommonWebAct
import com.ixtenix.fulllivetool.activity.Link2LiveActivity
import com.ixtenix.fulllivetool.activity.WallpaperAlbumListActivity
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.PreSignedData
import com.ixtenix.fulllivetool.bean.ToolBoxBean
import com.ixtenix.fulllivetool.ui.login.ShowLoginDialog
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.ClipPhotoResultListener
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.ConvertLivePhotoH265Request
import com.ixtenix.fulllivetool.utils.ConvertWallpaperRequest
import com.ixtenix.fulllivetool.utils.OssUtil
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.ixtenix.fulllivetool.utils.Preferences
import com.lxj.xpopup.XPopup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import rxhttp.RxHttp
import rxhttp.asAppResponse

/**
 * Root composable of the home tab; the given modifier reaches only the Scaffold. Several branches
 * cast LocalContext to ComponentActivity, so the screen must be hosted in one, or those casts
 * throw ClassCastException at tap time.
 */
@Composable
fun HomeScreen(modifier: Modifier = Modifier) {
    // One context serves the preference and login checks, the toasts, the dialogs and the activity
    // launches below.
    val context = LocalContext.current
    // Used only by the video2wallpaper branch; work launched here is cancelled when HomeScreen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Every tap handler sets this to true when the user is not logged in; only the dialog's
    // onDismiss sets it back to false.
    val showLogin = remember { mutableStateOf(false) }
    // Remembered once, so the same list instance is the fallback for the whole time the screen is
    // composed. The alias strings video2live, live2video, video2gif and link2live each match a
    // branch of the grid's when below.
    val defaultFeatureItems = remember {
        listOf(
            ToolBoxBean("快速将视频转成实况图", "video2live", null, "一键视频转Live图"),
            ToolBoxBean("快速将Live转成视频", "live2video", null, "一键Live转视频"),
            ToolBoxBean("将视频转换为GIF图片", "video2gif", null, "视频转GIF"),
            ToolBoxBean("将视频链接无水印转换为实况图", "link2live", null, "链接转Live图")
        )
    }
    // Its "startCreate" string is the exact value the start card's handler compares the alias
    // against before it picks a video.
    val defaultStartCreate = remember {
        ToolBoxBean("开始您的创意之旅", "startCreate", null, "开始创作")
    }
    // Starts with the defaults, so the grid renders four cards before any network response
    // arrives.
    val featureState = remember { mutableStateOf(defaultFeatureItems) }
    // Nullable, unlike featureState, so a handler can clear it; the next line turns null back into
    // the default.
    val startCreateState = remember { mutableStateOf<ToolBoxBean?>(defaultStartCreate) }
    val featureItems by featureState
    // Falls back to defaultStartCreate when the state holds null, so StartCreateCard always gets a
    // bean to render.
    val startCreateItem = startCreateState.value ?: defaultStartCreate


    // Keyed on Unit, so the request and the refresh calls run once each time HomeScreen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        // The url and param of this ParamsString for the toolbox endpoint feed the JSON post on
        // the next line.
        val params = ParamsString(BaseApi.getToolBoxFunctions)
        // The Disposable that subscribe returns is kept in features so the finally block can
        // cancel it. The success handler and the error handler both receive the same defaults and
        // state holders.
        val features = RxHttp.postJson(params.url).addAll(params.param).toObservableResponseList(
            ToolBoxBean::class.java
        ).subscribe(
            HomeScreenFeaturesConsumer(defaultFeatureItems, defaultStartCreate, featureState, startCreateState),
            HomeScreenFeaturesErrorConsumer(defaultFeatureItems, defaultStartCreate, featureState, startCreateState)
        )
        // These three calls run after the toolbox subscription is created; getHomePop needs the
        // ComponentActivity cast.
        CommonHttpUtil.refreshDevice()
        CommonHttpUtil.refreshUserInfo(context)
        CommonHttpUtil.getHomePop(context as ComponentActivity)
        // The toolbox request is dropped when the screen leaves composition.
        try {
            // Suspends until the effect is cancelled, so the finally block below is reached only
            // when the screen leaves composition.
            awaitCancellation()
        } finally {
            features.dispose()
        }
    }
    // The dialog exists only while the flag is true; dismissing it removes it on the next
    // recomposition.
    if (showLogin.value) {
        ShowLoginDialog(
            onDismiss = {
                showLogin.value = false
            },
        )
    }

    // Only the bottom of innerPadding is applied below, so the content starts at the top edge with
    // no top inset.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = Color(0xFF0B0B0C),
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = innerPadding.calculateBottomPadding()),
        ) {
            // The 140.dp bottom content padding leaves empty scroll space after the grid. The gaps
            // between sections come from explicit Spacer items, not from the arrangement.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
                contentPadding = PaddingValues(
                    bottom = 140.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                item {
                    // Banner taps go through the browse-mode and login gates, then switch on type.
                    // Type 0 opens an in-app web page, type 1 opens the external browser and type
                    // 2 opens an album list. Any other type does nothing.
                    BannerPager(onBannerClick = { b ->
                        if (Preferences.isScanMode(context)) {
                            context.toast("浏览模式，不能使用哦！")
                            return@BannerPager
                        }
                        if (!context.isLogin()) {
                            showLogin.value = true
                            return@BannerPager
                        }
                        when (b.type) {
                            // The title and url are passed through even when they are null.
                            0 -> CommonWebAct.openWebActivity(context, b.title, b.datas?.url)
                            1 -> CommonUtil.openExternalWeb(context, b.datas?.url)
                            // The album opens only if albumId parses as a Long; for example "42"
                            // opens album 42, while "42a" or null makes toLongOrNull return null,
                            // and the tap does nothing.
                            2 -> b.datas?.albumId?.toLongOrNull()?.let { albumId ->
                                WallpaperAlbumListActivity.start(context, b.title, albumId)
                            }
                        }
                    })
                }
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
                item {
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 16.dp),
                    ) {
                        // The handler adds a motion-photo support check after the two gates. Only
                        // the "startCreate" alias then picks a video; any other alias from the
                        // server passes every check and does nothing.
                        StartCreateCard(startCreateItem, onClick = {
                            if (Preferences.isScanMode(context)) {
                                context.toast("浏览模式，不能使用哦！")
                                return@StartCreateCard
                            }
                            if (!context.isLogin()) {
                                showLogin.value = true
                                return@StartCreateCard
                            }
                            if (!CommonUtil.isMotionPhotoSupported(context)) {
                                // The cancel text is empty and both callbacks are no-ops, so the
                                // dialog only informs and closes.
                                XPopup.Builder(context).asConfirm("温馨提示", "抱歉，您的设备目前不支持该转换。", "", "确定", {}, {}, true)
                                    .show()
                                return@StartCreateCard
                            }
                            if (startCreateItem.alias == "startCreate") {
                                // Control continues only when the picker invokes getClipPhotoPath;
                                // the path may be null and is passed along unchanged.
                                PickPhotoUtils.pickVideo(context as ComponentActivity, object : ClipPhotoResultListener {
                                    override fun getClipPhotoPath(path: String?) {
                                        // Every exit path below hides this loader: upload success,
                                        // upload error and request error.
                                        CommonUtil.showLoading(context, "加载中...")
                                        // The orientation picks the query value: a landscape video
                                        // posts to "wallpaper/orgWallpaper?width=2", and any other
                                        // video posts to "...?width=1".
                                        val isLandscape = ConvertLivePhotoH265Request.isLandscapeVideo(path)
                                        val key = "wallpaper/orgWallpaper?width=${if (isLandscape) 2 else 1}"
                                        // observeOn moves both subscribe callbacks to the main
                                        // thread, where they show toasts and start the upload.
                                        RxHttp.postForm(key).asAppResponse<PreSignedData>()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({ data ->
                                                OssUtil.startUpload(
                                                    path,
                                                    data.objectName,
                                                    object : OssUtil.UploadStartListener {
                                                        // Hands the local path, the server's objectName and
                                                        // the uploaded url to ConvertWallpaperRequest. It
                                                        // uses data.objectName from the server, not the
                                                        // objectName argument of this callback.
                                                        override fun onUploadSuccess(filePath: String?, url: String, objectName: String) {
                                                            CommonUtil.hideLoading()
                                                            ConvertWallpaperRequest.startRequest(path, data.objectName, url, context)
                                                        }

                                                        override fun onUploadError() {
                                                            CommonUtil.hideLoading()
                                                            context.toast("上传失败")
                                                        }
                                                    },
                                                )
                                            }, {
                                                // Shows the error's message, or a fixed fallback
                                                // text when the message is null.
                                                CommonUtil.hideLoading()
                                                context.toast(it.message ?: "生成失败")
                                            })
                                    }
                                })
                            }

                        })
                    }
                }
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
                item {
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 16.dp),
                    ){
                        // Switches on alias after the browse-mode and login gates; a null or
                        // unlisted alias does nothing. Only video2live, liveRemoveAudio,
                        // live2video and live2gif check motion-photo support; link2live,
                        // videoRemoveAudio, video2wallpaper and video2gif skip that check.
                        FeatureGrid(featureItems, onItemClick = { bean ->
                            if (Preferences.isScanMode(context)) {
                                context.toast("浏览模式，不能使用哦！")
                                return@FeatureGrid
                            }
                            if (!context.isLogin()) {
                                showLogin.value = true
                                return@FeatureGrid
                            }
                            when (bean.alias) {
                                "link2live" -> Link2LiveActivity.start(context)
                                "video2live" -> {
                                    // The same unsupported-device dialog as the start card: it has
                                    // no cancel text and no-op callbacks.
                                    if (!CommonUtil.isMotionPhotoSupported(context)) {
                                        XPopup.Builder(context)
                                            .asConfirm("温馨提示", "抱歉，您的设备目前不支持该转换。", "", "确定", {}, {}, true)
                                            .show()
                                        return@FeatureGrid
                                    }
                                    // The same pick, presign and upload sequence as the start
                                    // card, including the width=2 or width=1 key. It ends in an
                                    // H.265 live-photo conversion instead of the wallpaper
                                    // request.
                                    PickPhotoUtils.pickVideo(context as ComponentActivity, object : ClipPhotoResultListener {
                                        override fun getClipPhotoPath(path: String?) {
                                            CommonUtil.showLoading(context, "加载中...")
                                            val isLandscape = ConvertLivePhotoH265Request.isLandscapeVideo(path)
                                            val key =
                                                "wallpaper/orgWallpaper?width=${if (isLandscape) 2 else 1}"
                                            // observeOn puts both outcomes on the main thread,
                                            // where they toast and hide the loader.
                                            RxHttp.postForm(key).asAppResponse<PreSignedData>()
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ data ->
                                                    OssUtil.startUpload(
                                                        path,
                                                        data.objectName,
                                                        object : OssUtil.UploadStartListener {
                                                            // Uses data.objectName from the presign response,
                                                            // not the callback's objectName, together with the
                                                            // uploaded url.
                                                            override fun onUploadSuccess(
                                                                filePath: String?,
                                                                url: String,
                                                                objectName: String,
                                                            ) {
                                                                CommonUtil.hideLoading()
                                                                // A fresh request object is built for each upload,
                                                                // and startRequest receives the title text plus the
                                                                // context.
                                                                ConvertLivePhotoH265Request(
                                                                    path, data.objectName, url, context
                                                                ).startRequest(
                                                                    "将视频转换成实况",
                                                                    context,
                                                                )
                                                            }

                                                            // Hides the loader before the toast, so a failed
                                                            // upload does not leave the spinner on screen.
                                                            override fun onUploadError() {
                                                                CommonUtil.hideLoading()
                                                                context.toast("上传失败")
                                                            }
                                                        },
                                                    )
                                                }, {
                                                    // A failed presign request ends the flow here; no
                                                    // upload is attempted.
                                                    CommonUtil.hideLoading()
                                                    context.toast(it.message ?: "生成失败")
                                                })
                                        }
                                    })
                                }
                                "videoRemoveAudio" -> PickPhotoUtils.pickVideo(context as ComponentActivity, VideoRemoveAudioPickCallback(context))

                                "liveRemoveAudio" -> {
                                    // Live photos are picked with pickPhoto, not pickVideo, once
                                    // the device passes the support check.
                                    if (!CommonUtil.isMotionPhotoSupported(context)) {
                                        XPopup.Builder(context)
                                            .asConfirm("温馨提示", "抱歉，您的设备目前不支持该转换。", "", "确定", {}, {}, true)
                                            .show()
                                        return@FeatureGrid
                                    }
                                    // LiveRemoveAudioPickCallback receives the context and handles
                                    // the picked file.
                                    PickPhotoUtils.pickPhoto(context as ComponentActivity, LiveRemoveAudioPickCallback(context))
                                }

                                "video2wallpaper" -> coroutineScope.launch(Dispatchers.IO) {
                                    // Runs on the IO dispatcher inside the composition scope, so
                                    // the save stays off the main thread and stops if the screen
                                    // leaves composition.
                                    saveRawVideoToAlbumInBackground(context)
                                }

                                "live2video" -> {
                                    // The same support check as the other live-photo tools guards
                                    // the export.
                                    if (!CommonUtil.isMotionPhotoSupported(context)) {
                                        XPopup.Builder(context)
                                            .asConfirm("温馨提示", "抱歉，您的设备目前不支持该转换。", "", "确定", {}, {}, true)
                                            .show()
                                        return@FeatureGrid
                                    }
                                    // LiveExportPickCallback receives the context and the picked
                                    // photo.
                                    PickPhotoUtils.pickPhoto(context as ComponentActivity, LiveExportPickCallback(context))
                                }

                                "video2gif" -> {
                                    // The GIF export from a video has no motion-photo check; the
                                    // picked video goes straight to GifExportPickCallback.
                                    PickPhotoUtils.pickVideo(context as ComponentActivity, GifExportPickCallback(context))
                                }

                                "live2gif" -> {
                                    // The live-photo-to-GIF tool requires motion-photo support,
                                    // unlike video2gif.
                                    if (!CommonUtil.isMotionPhotoSupported(context)) {
                                        XPopup.Builder(context)
                                            .asConfirm("温馨提示", "抱歉，您的设备目前不支持该转换。", "", "确定", {}, {}, true)
                                            .show()
                                        return@FeatureGrid
                                    }

                                    // LiveExportGifPickCallback receives the context and the
                                    // picked live photo.
                                    PickPhotoUtils.pickPhoto(context as ComponentActivity, LiveExportGifPickCallback(context))
                                }
                            }
                        })
                    }
                }
            }
        }
    }
}

/**
 * Banner carousel with its own list state. The list starts empty, so a placeholder shows until the
 * request's consumers fill it.
 */
@Composable
private fun BannerPager(
    onBannerClick: (BannerData) -> Unit = {},
) {
    val bannerState = remember { mutableStateOf<List<BannerData>>(emptyList()) }
    val bannerList by bannerState
    val context = LocalContext.current

    // Requests the banner list once per entry into composition; both consumers receive the same
    // state holder.
    LaunchedEffect(Unit) {
        val params = ParamsString(BaseApi.getBannerList)
        RxHttp.postJson(params.url).addAll(params.param)
            .toObservableResponseList(BannerData::class.java)
            .subscribe(BannerPagerBannersConsumer(bannerState), BannerPagerErrorConsumer(bannerState))
    }

    // With no banners, a 240.dp gradient stands in, and the early return keeps the pager and the
    // dots from being composed with zero pages.
    if (bannerList.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp)
                .background(
                    Brush.linearGradient(
                        listOf(Color(0xFF1C1E23), Color(0xFF0B0B0C)),
                    ),
                ),
        )
        return
    }

    // The page count is a lambda that reads bannerList, so it follows the list when it changes.
    val pagerState = rememberPagerState(pageCount = { bannerList.size })

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(240.dp),
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page ->
            BannerItem(bannerList[page], onClick = { onBannerClick(bannerList[page]) })
        }

        // The page dots sit at the bottom-left corner with 18.dp of padding and 4.dp between them.
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(18.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // There is one dot per banner; the current page gets a 22.dp white bar, and the others
            // get 6.dp bars at 35% alpha. With three banners on page 1, the widths are 6, 22, 6.
            bannerList.forEachIndexed { index, _ ->
                val selected = pagerState.currentPage == index
                Box(
                    modifier = Modifier
                        .width(if (selected) 22.dp else 6.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(99.dp))
                        .background(if (selected) Color.White else Color.White.copy(alpha = 0.35f)),
                )
            }
        }
    }
}

/**
 * One banner page; the whole area is clickable and forwards to onClick.
 */
@Composable
private fun BannerItem(data: BannerData, onClick: () -> Unit = {}) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxSize()
            .clickable(onClick = onClick),
    ) {
        // A null or blank picUrl draws the same gradient as the empty-list placeholder instead of
        // an image.
        if (!data.picUrl.isNullOrBlank()) {
            // Glide loads into a classic ImageView, and the load is started inside the factory,
            // which runs when the view is created.
            AndroidView(
                factory = { ctx ->
                    android.widget.ImageView(ctx).apply {
                        scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                        Glide.with(ctx)
                            .load(data.picUrl)
                            .apply(RequestOptions().centerCrop())
                            .into(this)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            listOf(Color(0xFF1C1E23), Color(0xFF0B0B0C)),
                        ),
                    ),
            )
        }
        // The overlay runs from transparent at the top to 60% black at the bottom; endY set to
        // infinity stretches the gradient to the full height of the box.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.60f)),
                        startY = 0f,
                        endY = Float.POSITIVE_INFINITY,
                    ),
                ),
        )
    }
}

/**
 * Start card with a title, a one-line description and a fixed icon; a null title or description
 * renders as an empty string.
 */
@Composable
private fun StartCreateCard(
    bean: ToolBoxBean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val shape = RoundedCornerShape(20.dp)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color.White.copy(alpha = 0.10f))
            .border(1.dp, Color.White.copy(alpha = 0.10f), shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all width left over after the 40.dp icon box; the description
        // is cut with an ellipsis after one line.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = bean.title ?: "",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = bean.desp ?: "",
                color = Color(0xFFB6B8C0),
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Box(
            modifier = Modifier.size(40.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = R.mipmap.home_create_icon),
                contentDescription = "create",
            )
        }
    }
}

/**
 * Lays the items out two per row with list.chunked(2); for example, five items give rows of 2, 2
 * and 1. An empty list renders nothing.
 */
@Composable
private fun FeatureGrid(
    list: List<ToolBoxBean>,
    modifier: Modifier = Modifier,
    onItemClick: (ToolBoxBean) -> Unit = {},
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        list.chunked(2).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { bean ->
                    FeatureCard(
                        bean = bean,
                        modifier = Modifier.weight(1f),
                        onClick = { onItemClick(bean) },
                    )
                }
                // The lone card in an odd last row is paired with a weighted spacer, so it keeps
                // half the width instead of stretching across the row.
                if (rowItems.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Tool card showing an icon, a title and a description; each text is cut to one line with an
 * ellipsis.
 */
@Composable
private fun FeatureCard(
    bean: ToolBoxBean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Color.White.copy(alpha = 0.08f))
            .border(1.dp, Color.White.copy(alpha = 0.10f), shape)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier.size(28.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A non-blank iconUrl is loaded by Glide into the 28.dp box; otherwise an 18.dp vector
            // icon is chosen from the alias.
            if (!bean.iconUrl.isNullOrBlank()) {
                AndroidView(
                    factory = { ctx ->
                        android.widget.ImageView(ctx).apply {
                            scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                            Glide.with(ctx).load(bean.iconUrl).into(this)
                        }
                    },
                    modifier = Modifier.matchParentSize(),
                )
            } else {
                Icon(
                    imageVector = aliasIcon(bean.alias),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White,
                )
            }
        }
        Text(
            modifier = Modifier.padding(top = 4.dp),
            text = bean.title ?: "",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = bean.desp ?: "",
            color = Color(0xFF9EA2AD),
            fontSize = 10.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Maps an alias to an outlined icon; null or unlisted aliases fall back to Link. For example,
 * "video2gif" is not listed and gets the Link icon.
 */
private fun aliasIcon(alias: String?): ImageVector {
    return when (alias) {
        "link2wallpaper" -> Icons.Outlined.Link
        "video2wallpaper" -> Icons.Outlined.Wallpaper
        "live2wallpaper" -> Icons.Outlined.PlayCircleOutline
        "link2live" -> Icons.Outlined.Link
        "video2live" -> Icons.Outlined.Videocam
        "live2video" -> Icons.Outlined.PlayCircleOutline
        else -> Icons.Outlined.Link
    }
}

/**
 * The preview renders the whole screen on a 411x891 dp device.
 */
@Preview(showBackground = true, showSystemUi = true, device = "spec:width=411dp,height=891dp")
@Composable
private fun HomeScreenPreview() {
    // Dark theme with dynamic color off gives the preview fixed colors.
    FullLiveToolTheme(darkTheme = true, dynamicColor = false) {
        HomeScreen()
    }
}
/**
 * Copies the bundled raw video into a file at a new path from CommonUtil, then asks for a media
 * scan. Whether the scan succeeds or fails, the user gets a toast.
 */
internal fun saveRawVideoToAlbum(context: android.content.Context) {
    // 获取视频保存路径
    val videoPath = CommonUtil.getRandomVideoFilePath(context)
    val videoFile = java.io.File(videoPath)

    // An exception thrown while opening, copying or starting the scan skips the scan result and
    // shows the failure toast; use closes both streams either way.
    try {
        // 从raw目录读取视频文件，复制文件内容
        context.resources.openRawResource(R.raw.test123).use { input ->
            java.io.FileOutputStream(videoFile).use { output ->
                input.copyTo(output)
            }
        }

        // 扫描文件并保存到系统相册
        CommonUtil.scanFile(context, videoPath, System.currentTimeMillis()) { success ->
            val message = if (success) "已保存到相册" else "保存失败"
            // For an Activity, the toast is posted through runOnUiThread, so it shows on the main
            // thread whatever thread calls the scan callback. Any other context calls makeText on
            // the calling thread.
            if (context is android.app.Activity) {
                context.runOnUiThread {
                    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
                }
            } else {
                android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        // The failure toast follows the same rule: an Activity context posts to the UI thread, and
        // any other context shows the toast directly.
        if (context is android.app.Activity) {
            context.runOnUiThread {
                android.widget.Toast.makeText(context, "保存失败", android.widget.Toast.LENGTH_SHORT).show()
            }
        } else {
            android.widget.Toast.makeText(context, "保存失败", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
