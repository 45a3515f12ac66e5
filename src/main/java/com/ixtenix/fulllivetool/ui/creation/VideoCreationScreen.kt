/*
 * Builds a Compose screen that previews one video, lets the user choose a trim range on a
 * thumbnail strip, set mute and playback speed, and save the result. All screen state lives in
 * holders remembered inside VideoCreationScreen. Effects keyed on videoUri read dimensions,
 * duration and thumbnails on the IO dispatcher. Effects keyed on the player poll its position and
 * stop playback at the trim end. The GSY player is built in an AndroidView factory and published
 * through videoPlayerState, which restarts those player effects. Confirming a speed converts the
 * trimmed clip in the screen's scope, and saving then uses that output instead of the source.
 */
package com.ixtenix.fulllivetool.ui.creation

import android.graphics.Bitmap
import android.graphics.Outline
import android.media.MediaMetadataRetriever
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.dpToPx
import com.ixtenix.fulllivetool.ui.creation.components.SpeedControlDialog
import com.ixtenix.fulllivetool.utils.ImageLoader
import com.orhanobut.logger.Logger
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Takes the video path or URI string that the player, MediaMetadataRetriever and the conversion
 * all read, plus onBack, which is run directly by the toolbar's back button. All times held in
 * this screen are in milliseconds, stored as Float.
 */
@Composable
fun VideoCreationScreen(
    videoUri: String,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val backgroundColor = Color(0xFF0B0B0C)
    // Null when the context is not a ComponentActivity; the save button then does nothing at all,
    // not even pause the player.
    val activity = context as? ComponentActivity

    // 播放器状态
    val videoPlayerState = remember { mutableStateOf<GSYVideoPlayer?>(null) }
    // The holder itself is kept in videoPlayerState, not only the delegate, because the left trim
    // drag handler is given the holder so it can reach the current player after recompositions.
    var videoPlayer by videoPlayerState
    // Stays 0 until the duration effect finishes. The thumb effect, the timeline overlay and the
    // speed dialog all treat 0 as "not loaded yet".
    val videoDurationState = remember { mutableFloatStateOf(0f) }
    var videoDuration by videoDurationState
    var currentPosition by remember { mutableFloatStateOf(0f) }
    // Starts true, so the centre button first shows the pause icon. The polling loop only
    // auto-pauses while this flag is true.
    var isPlaying by remember { mutableStateOf(true) }
    // Holds milliseconds from the video start. It is 0..0 until loading finishes, and it is
    // rewritten by the drag handlers through trimRangeState.
    val trimRangeState = remember { mutableStateOf(0f..0f) }
    var trimRange by trimRangeState

    // 缩略图列表
    var thumbnails by remember { mutableStateOf<List<Bitmap>>(emptyList()) }

    // 视频首帧封面图
    var firstFrameBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // 视频宽高比：默认 16:9，读取到视频真实宽高后覆盖
    var videoAspectRatio by remember { mutableFloatStateOf(16f / 9f) }
    // Set only from metadata or frame size in the first-frame effect; nothing below reads these
    // two values.
    var videoRawWidth by remember { mutableStateOf(0) }
    var videoRawHeight by remember { mutableStateOf(0) }

    // 是否正在加载缩略图
    var isLoadingVideo by remember { mutableStateOf(true) }

    // 是否正在保存
    var isSaving by remember { mutableStateOf(false) }

    // 变速状态
    var playbackSpeed by remember { mutableFloatStateOf(1f) }
    // While true the speed dialog is composed. previewSpeed holds the dialog's pending choice, and
    // playbackSpeed changes only when the user confirms.
    var showSpeedDialog by remember { mutableStateOf(false) }
    var previewSpeed by remember { mutableFloatStateOf(1f) }
    // The length shown in the time text and the duration label. It equals videoDuration after
    // loading, and after a successful conversion it becomes the trimmed length divided by the
    // speed.
    var effectiveVideoDuration by remember { mutableFloatStateOf(0f) }

    // 转换状态
    var isConverting by remember { mutableStateOf(false) }
    // Progress value and status text come from convertVideoSpeed's callback and are passed
    // straight through to the dialog while isConverting is true.
    var convertProgress by remember { mutableStateOf(0) }
    var convertStatusText by remember { mutableStateOf("") }
    // Path of the last successful conversion, or null. The save button prefers it over videoUri.
    var outputVideoUri by remember { mutableStateOf<String?>(null) }
    // The trim range that outputVideoUri was converted from.
    var outputTrimRange by remember { mutableStateOf<ClosedFloatingPointRange<Float>?>(null) }
    // Conversions run in the screen's scope, so leaving the screen cancels them.
    val scope = rememberCoroutineScope()

    // 是否静音
    var isMuted by remember { mutableStateOf(false) }

    // 更新播放进度
    LaunchedEffect(videoPlayer) {
        // Restarted whenever videoPlayer changes. It runs until the screen leaves composition and
        // does nothing while the player is null.
        while (true) {
            videoPlayer?.let { player ->
                val position = player.currentPositionWhenPlaying
                // Updating this every tick is what keeps the elapsed part of the time text
                // current.
                currentPosition = position.toFloat()

                // 检查是否播放到剪辑终点
                if (position >= trimRange.endInclusive.toLong() && isPlaying) {
                    // Compares against the trim end, not the file end. Example: with a trim of
                    // 2000..6000 ms, the first tick that reads 6000 or more pauses the player, so
                    // it can overrun the end by up to about one 50 ms tick.
                    player.onVideoPause()
                    isPlaying = false
                }
            }
            // The 50 ms polling period also sets the tolerance used by the play button when it
            // decides to restart from the trim start.
            delay(50)
        }
    }

    // 监听剪辑起点变化，重置播放位置
    LaunchedEffect(trimRange.start) {
        // Keyed only on the start value, so dragging just the right handle never moves the
        // playhead; moving the start seeks there at once.
        val startPos = trimRange.start.toLong()
        videoPlayer?.let { player ->
            player.seekTo(startPos)
            currentPosition = startPos.toFloat()
        }
    }

    // 播放器就绪后设置播放回调
    LaunchedEffect(videoPlayer) {
        // Runs after the factory publishes the player and replaces the callback installed there.
        // Both state writes below happen inside callbacks the library fires later, not during
        // composition.
        videoPlayer?.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                val player = videoPlayer ?: return
                val width = player.currentVideoWidth
                val height = player.currentVideoHeight
                if (width > 0 && height > 0) {
                    // Player-reported size overrides the metadata-derived ratio, which resizes the
                    // preview box. Zero sizes are ignored, so the earlier ratio stays.
                    videoAspectRatio = width.toFloat() / height
                }
                // As in the factory's callback, which this one replaces, the chosen speed is
                // reapplied on every prepare.
                player.setSpeed(playbackSpeed)
                // Because of this seek, every prepare starts playback at the trim start instead of
                // 0.
                player.seekTo(trimRange.start.toLong())
            }

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                // A natural end of the file flips the icon back to play. The play button then sees
                // CURRENT_STATE_AUTO_COMPLETE and restarts with startPlayLogic.
                isPlaying = false
            }
        })
    }

    // 预加载视频首帧封面和宽高 - 使用IO协程避免ANR
    LaunchedEffect(videoUri) {
        // Runs on the IO dispatcher and hands back a Triple of an optional bitmap and a width and
        // height, where 0 means unknown.
        val (bitmap, rawWidth, rawHeight) = withContext(Dispatchers.IO) {
            var bmp: Bitmap? = null
            var width = 0
            var height = 0
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(videoUri)

                // A missing or non-numeric metadata value becomes 0, which sends the code to the
                // frame fallback below.
                val metadataWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
                val metadataHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0

                // A frame is decoded only when metadata gives no usable size. In the common case
                // bmp stays null, and the cover comes from the thumbnail fallback instead.
                if (metadataWidth > 0 && metadataHeight > 0) {
                    width = metadataWidth
                    height = metadataHeight
                } else {
                    bmp = retriever.frameAtTime
                    if (bmp != null) {
                        width = bmp.width
                        height = bmp.height
                    }
                }
            } catch (e: Exception) {
                // Any failure, for example an unreadable source, is only logged; the values keep
                // their defaults of null, 0 and 0.
                android.util.Log.e("VideoCreationScreen", "Failed to load first frame", e)
            } finally {
                // In finally, so the retriever is released on both the success and the failure
                // paths.
                retriever.release()
            }
            Triple(bmp, width, height)
        }

        firstFrameBitmap = bitmap
        // Sizes of 0 leave the 16:9 default ratio untouched. Example: 1080x1920 gives a ratio of
        // 0.5625.
        if (rawWidth > 0 && rawHeight > 0) {
            videoRawWidth = rawWidth
            videoRawHeight = rawHeight
            videoAspectRatio = rawWidth.toFloat() / rawHeight
        }
    }

    // 加载视频时长和提取缩略图 - 使用IO协程避免ANR
    LaunchedEffect(videoUri) {
        isLoadingVideo = true

        // Duration, thumbnails and first frame are all fetched in one IO block, so the state below
        // changes only once everything is done.
        val result = withContext(Dispatchers.IO) {
            // 获取时长（毫秒）
            val durationMs = getVideoDuration(videoUri)

            // 提取缩略图
            val thumbList = extractThumbnails(context, videoUri, durationMs)

            // 获取首帧
            val frame = getVideoFirstFrame(context, videoUri)

            Triple(durationMs.toFloat(), thumbList, frame)
        }

        // Both fields start equal; only a confirmed speed conversion makes effectiveVideoDuration
        // differ from videoDuration.
        videoDuration = result.first
        effectiveVideoDuration = result.first
        thumbnails = result.second

        // Uses the first thumbnail as the cover only if nothing set a bitmap earlier.
        if (firstFrameBitmap == null) {
            firstFrameBitmap = thumbnails.firstOrNull()
        }

        // 初始化剪辑范围（最长5分钟）
        val endTime = if (videoDuration > 300000f) 300000f else videoDuration
        // Writing a new range here also fires the trim start effect, which seeks to 0, and the
        // thumb placement effect.
        trimRange = 0f..endTime

        // Clearing this swaps the loading placeholder for the thumbnail strip. The trim overlay
        // still also needs a positive duration and at least one thumbnail.
        isLoadingVideo = false
    }

    // 缩略图加载完成后补充封面
    LaunchedEffect(thumbnails) {
        // Keyed on the list, so it runs again each time a new thumbnail list is assigned and fills
        // in a cover if one is still missing.
        if (firstFrameBitmap == null && thumbnails.isNotEmpty()) {
            firstFrameBitmap = thumbnails.first()
        }
    }

    // 清理播放器
    DisposableEffect(Unit) {
        // The player is released when the screen leaves composition.
        onDispose {
            videoPlayer?.release()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 工具栏
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 4.dp)
            ) {
                // The back button only calls onBack; it does not pause or release the player,
                // which is left to the dispose effect.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .size(48.dp)
                        .align(Alignment.CenterStart)
                ) {
                    backIconContent()
                }

                // 保存按钮
                IconButton(
                    onClick = {
                        if (activity != null) {
                            // Pauses before the permission flow so playback is stopped while
                            // saving. Passing isPlaying = false keeps the icon in step.
                            videoPlayer?.onVideoPause()
                            isPlaying = false
                            // videoSaveHandler runs only through this onSaveVideo callback. It
                            // gets isSaving as a snapshot value and reports changes back through
                            // onSavingChange.
                            requestLocationPermission(context, activity,
                                onSaveVideo = {
                                    videoSaveHandler(
                                        context, outputVideoUri ?: videoUri,
                                        isSaving, isMuted,
                                        onSavingChange = { saving -> isSaving = saving }
                                    )
                                }
                            )
                        }
                    },
                    modifier = Modifier
                        .size(48.dp)
                        .align(Alignment.CenterEnd)
                ) {
                    importIconContent()
                }
            }

            Spacer(
                modifier = Modifier
                    .height(12.dp)
            )

            // 视频预览区域
            // 根据视频宽高比，算出在当前可用宽度和高度限制下可以展示的最大尺寸
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 32.dp),
                contentAlignment = Alignment.Center
            ) {
                // maxWidth and maxHeight are measured after the 32.dp horizontal padding and the
                // weight(1f) share of the column.
                val parentWidth = maxWidth
                val parentHeight = maxHeight

                val calculatedWidth: Dp
                val calculatedHeight: Dp

                // Fits the video inside the box. Example: 320x400 dp at 16:9 gives 320/1.778 = 180
                // dp high, which fits, so the preview is 320x180. At 0.5625 the height would be
                // 569 dp, so the height is capped at 400 and the width becomes 225 dp.
                if (videoAspectRatio > 0f) {
                    // 按父容器宽度满填时对应的高度
                    val autoHeightForFullWidth = parentWidth / videoAspectRatio
                    if (autoHeightForFullWidth <= parentHeight) {
                        calculatedWidth = parentWidth
                        calculatedHeight = autoHeightForFullWidth
                    } else {
                        calculatedHeight = parentHeight
                        calculatedWidth = parentHeight * videoAspectRatio
                    }
                } else {
                    // Fallback for a ratio of 0 or less, which only happens if the float is set to
                    // such a value; it falls back to 16:9 at full width.
                    calculatedWidth = parentWidth
                    calculatedHeight = parentWidth / (16f / 9f)
                }

                Box(
                    modifier = Modifier
                        .width(calculatedWidth)
                        .height(calculatedHeight)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.Black)
                ) {
                    // The factory runs once, with the state values it sees then, which is usually
                    // before thumbnails exist. The update block reads firstFrameBitmap and
                    // thumbnails, so it runs again when they change and pushes the newer cover
                    // into the player's thumbnail view.
                    AndroidView(
                        factory = { ctx ->
                            val frameLayout = FrameLayout(ctx).apply {
                                // 播放器容器加圆角
                                clipToOutline = true
                                // Clips the native view to the same 16 dp corner radius the
                                // Compose box uses. This is needed because clip() on the box does
                                // not necessarily clip the platform view drawn inside.
                                outlineProvider = object : ViewOutlineProvider() {
                                    override fun getOutline(view: View?, outline: Outline?) {
                                        view?.let {
                                            outline?.setRoundRect(
                                                0,
                                                0,
                                                it.width,
                                                it.height,
                                                ctx.dpToPx(16).toFloat()
                                            )
                                        }
                                    }
                                }
                            }

                            val player = object : StandardGSYVideoPlayer(ctx) {}

                            // 配置播放器
                            player.setUp(videoUri, true, "")

                            // 禁用手势控制（只允许暂停/播放）
                            player.setIsTouchWiget(false)

                            // 不显示 Wi-Fi 提示
                            player.setNeedShowWifiTip(false)

                            // 不循环播放
                            player.setLooping(false)

                            player.setVideoAllCallBack(object : GSYSampleCallBack() {
                                override fun onPrepared(url: String?, vararg objects: Any?) {
                                    super.onPrepared(url, *objects)
                                    val width = player.currentVideoWidth
                                    val height = player.currentVideoHeight
                                    if (width > 0 && height > 0) {
                                        videoAspectRatio = width.toFloat() / height
                                    }
                                    player.setSpeed(playbackSpeed)
                                    player.seekTo(trimRange.start.toLong())
                                }

                                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                                    super.onAutoComplete(url, *objects)
                                    isPlaying = false
                                }
                            })

                            // 设置缩略图（首帧封面）
                            if (videoUri.isNotBlank()) {
                                val imageView = ImageView(ctx).apply {
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                    // 布局参数，确保 ImageView 填充整个播放器
                                    layoutParams = FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT
                                    )
                                }

                                // 优先使用首帧封面，如果没有则使用第一个缩略图
                                val firstThumbnail = firstFrameBitmap ?: thumbnails.firstOrNull()

                                Logger.t("frag")
                                    .i("videoCreation-------firstFrame----->$firstThumbnail----->${firstFrameBitmap}----->${thumbnails.size}------>$videoUri")

                                // With no bitmap yet, the cover is loaded from the video path
                                // through ImageLoader; otherwise the bitmap already decoded is
                                // shown.
                                if (firstThumbnail == null) {
                                    ImageLoader.showImageCenterCrop(imageView, videoUri)
                                } else {
                                    imageView.setImageBitmap(firstThumbnail)
                                }
                                // Assigned before the player is added to the layout. It is then
                                // made visible below, so the cover shows before playback has drawn
                                // a frame.
                                player.thumbImageView = imageView
                            }

                            videoPlayer = player

                            // 将播放器添加到 FrameLayout
                            frameLayout.addView(
                                player,
                                FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                                )
                            )

                            player.thumbImageView?.visibility = View.VISIBLE

                            frameLayout
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = {
                            val player = videoPlayer ?: return@AndroidView

                            // 封面更新后同步到缩略图视图
                            val frame = firstFrameBitmap ?: thumbnails.firstOrNull()
                            if (frame != null && videoUri.isNotBlank()) {
                                (player.thumbImageView as? ImageView)?.setImageBitmap(frame)
                            }
                        }
                    )
                }
            }

            // 播放器与控制区间隔 12dp
            Spacer(modifier = Modifier.height(12.dp))

            // 播放进度控制
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // 时间显示
                Text(
                    text = "${formatTime(currentPosition.toLong())}/${formatTime(effectiveVideoDuration.toLong())}",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.align(Alignment.CenterStart)
                )

                // 播放/暂停按钮 (水平居中)
                IconButton(
                    onClick = {
                        videoPlayer?.let { player ->
                            if (isPlaying) {
                                // Pausing does not seek, so a later resume continues from the same
                                // position if it still lies inside the trim.
                                player.onVideoPause()
                                isPlaying = false
                            } else {
                                // 6：播放完成，0：未开始，这两种状态需要重新开始播放
                                if (player.currentState != GSYVideoPlayer.CURRENT_STATE_AUTO_COMPLETE && player.currentState != GSYVideoPlayer.CURRENT_STATE_NORMAL) {
                                    // Reached only when the player has started and not
                                    // auto-completed, so currentPositionWhenPlaying is a live
                                    // position.
                                    val currentPos = player.currentPositionWhenPlaying
                                    val endPos = trimRange.endInclusive.toLong()
                                    val startPos = trimRange.start.toLong()
                                    // Restarts from the trim start when the playhead is before it,
                                    // or within 50 ms of the end. Example: trim 2000..6000 with
                                    // the position at 5960; since 5960 >= 5950, it seeks to 2000.
                                    if (currentPos < startPos || currentPos >= endPos - 50L) {
                                        player.seekTo(startPos)
                                    }
                                    player.onVideoResume()
                                } else {
                                    // For a never-started or completed player, startPlayLogic
                                    // prepares it again; the onPrepared callback then seeks to the
                                    // trim start and reapplies the speed.
                                    player.startPlayLogic()
                                }
                                // Set for both branches, so the polling loop can pause again at
                                // the trim end.
                                isPlaying = true
                            }
                        }
                    },
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.Center)
                ) {
                    Image(
                        painter = painterResource(
                            if (isPlaying) R.mipmap.video_pause_icon else R.mipmap.video_play_icon
                        ),
                        contentDescription = if (isPlaying) "暂停" else "播放",
                        modifier = Modifier.size(24.dp)
                    )
                }

                // 提示文字 (水平最右边)
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterEnd),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(14.dp)
                    )
                    Text(
                        text = "朋友圈实况需小于4s",
                        color = Color.Gray,
                        fontSize = 11.sp
                    )
                }
            }

            // 时间轴
            Spacer(modifier = Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height(48.dp)
            ) {
                // boxWidth is in pixels and stays 0 until the overlay box reports its size. Every
                // pixel-to-time calculation below is skipped or clamped while it is 0.
                val boxWidthState = remember { mutableStateOf(0) }
                var boxWidth by boxWidthState
                val thumbWidthPx = context.dpToPx(16)
                val maxFrameWidthPx = context.dpToPx(48)
                val sidePadding = 16.dp
                // The side inset equals one handle width, so the handles can sit just outside the
                // strip's content.
                val sidePaddingPx = thumbWidthPx.toFloat()

                if (isLoadingVideo) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFF1C1C1E)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "加载中...",
                            color = Color(0xFF9EA2AD),
                            fontSize = 12.sp,
                        )
                    }
                } else {
                    val density = LocalDensity.current
                    // Example: boxWidth 1000 with sidePaddingPx 48 leaves 904 px for frames; the
                    // value is clamped at 0 before layout.
                    val availableWidthPx = (boxWidth - sidePaddingPx * 2f).coerceAtLeast(0f)
                    // 每帧宽度：平分可用宽度，且不超过 48dp
                    val frameWidthDp = with(density) {
                        (if (thumbnails.isNotEmpty()) {
                            // Frames share the width equally, capped at maxFrameWidthPx. Example:
                            // 904 px over 10 thumbnails gives 90.4 px each; over 4 thumbnails 226
                            // would exceed a 144 px cap, so each is 144.
                            min(
                                if (availableWidthPx > 0f) availableWidthPx / thumbnails.size else maxFrameWidthPx.toFloat(),
                                maxFrameWidthPx.toFloat()
                            )
                        } else {
                            maxFrameWidthPx.toFloat()
                        }).toDp()
                    }

                    // Centering the items keeps a short strip in the middle. The overlay below
                    // computes the same centering offset, so the handles line up with the frames.
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.Center),
                        contentPadding = PaddingValues(horizontal = sidePadding),
                        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally)
                    ) {
                        // Each Bitmap is wrapped with asImageBitmap on every composition of that
                        // item and cropped to the frame width and full height.
                        items(thumbnails) { thumbnail ->
                            Image(
                                bitmap = thumbnail.asImageBitmap(),
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .width(frameWidthDp)
                                    .fillMaxHeight()
                            )
                        }
                    }
                }

                // The trim overlay is composed only once both the duration and the thumbnails
                // exist, so the divisions by videoDuration below never see 0.
                if (videoDuration > 0f && thumbnails.isNotEmpty()) {
                    // Remembered inside this conditional, so these positions are kept only while
                    // the branch stays composed. They are rebuilt from trimRange by the effect
                    // below.
                    val leftThumbXState = remember { mutableStateOf(0f) }
                    var leftThumbX by leftThumbXState
                    val rightThumbXState = remember { mutableStateOf(0f) }
                    var rightThumbX by rightThumbXState

                    // Repeats the strip's width math in pixels rather than dp, so the handle
                    // coordinates match the frame layout exactly.
                    val availableWidthPx = (boxWidth - sidePaddingPx * 2f).coerceAtLeast(0f)
                    val frameWidthPx = if (thumbnails.isNotEmpty()) {
                        min(
                            if (availableWidthPx > 0f) availableWidthPx / thumbnails.size else maxFrameWidthPx.toFloat(),
                            maxFrameWidthPx.toFloat()
                        )
                    } else {
                        maxFrameWidthPx.toFloat()
                    }
                    // Pixel width of all frames, which is the span mapped to the full video
                    // duration. Example: 10 x 90.4 = 904 px.
                    val keyframeContentWidth = thumbnails.size * frameWidthPx

                    // These are the offset of the strip's first frame and the drag limits, stored
                    // in holders so the drag handlers can read them.
                    var contentOffset by remember { mutableStateOf(0f) }
                    val dragRangeStartState = remember { mutableStateOf(0f) }
                    var dragRangeStart by dragRangeStartState
                    val dragRangeEndState = remember { mutableStateOf(0f) }
                    var dragRangeEnd by dragRangeEndState

                    // 根据剪辑范围计算左右滑块位置
                    LaunchedEffect(boxWidth, videoDuration, trimRange, thumbnails.size) {
                        // Recomputes the handle positions from trimRange whenever the width,
                        // duration, range or thumbnail count changes. A drag that writes trimRange
                        // therefore also comes back through here.
                        if (boxWidth > 0 && videoDuration > 0f && thumbnails.isNotEmpty()) {
                            // Centers a short strip. Example: 4 frames of 144 = 576 px in 904 px
                            // gives 48 + (904 - 576) / 2 = 212.
                            contentOffset = sidePaddingPx +
                                    (if (keyframeContentWidth < availableWidthPx) (availableWidthPx - keyframeContentWidth) / 2f else 0f)
                            // The left handle's right edge aligns with the first frame, so its
                            // minimum x is one handle width before the content. The right handle
                            // may travel up to the content end.
                            val minX = contentOffset - thumbWidthPx
                            val maxX = contentOffset + keyframeContentWidth
                            dragRangeStart = minX
                            dragRangeEnd = maxX
                            // Maps time to pixels. Example: offset 48, handle 48, strip 904 px,
                            // duration 10000 and trim 2000..6000 give leftThumbX = 0 + 0.2 x 904 =
                            // 180.8.
                            leftThumbX = minX + trimRange.start / videoDuration * keyframeContentWidth
                            val selectedWidth =
                                (trimRange.endInclusive - trimRange.start) / videoDuration * keyframeContentWidth
                            // Continuing the example: the selection is 0.4 x 904 = 361.6 px, so
                            // rightThumbX = 180.8 + 48 + 361.6 = 590.4.
                            rightThumbX = leftThumbX + thumbWidthPx + selectedWidth
                        }
                    }

                    // Covers the whole timeline above the strip and reports its width into
                    // boxWidth. Both handles inside use pointerInput keyed only on boxWidth and
                    // videoDuration, so the handlers receive the state holders rather than values
                    // and can read and write current positions, the range and the player without
                    // restarting.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .zIndex(2f)
                            .onGloballyPositioned { layoutCoordinates ->
                                boxWidth = layoutCoordinates.size.width
                            }
                    ) {
                        val density = LocalDensity.current
                        // In the example, the selection starts at 180.8 + 48 = 228.8 px and is
                        // 590.4 - 228.8 = 361.6 px wide, which matches the computed selection
                        // width.
                        val selectionStartX = leftThumbX + sidePaddingPx
                        val selectionWidthPx = (rightThumbX - selectionStartX).coerceAtLeast(0f)
                        val selectionWidthDp = with(density) { selectionWidthPx.toDp() }

                        // 左侧未选中区域遮罩
                        if (boxWidth > 0 && leftThumbX > 0f) {
                            // The width is a fraction of boxWidth. Example: 180.8 / 1000 darkens
                            // the leftmost 18 percent.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(leftThumbX / boxWidth)
                                    .fillMaxHeight()
                                    .background(Color.Black.copy(alpha = 0.6f))
                                    .zIndex(1f)
                            )
                        }

                        // 右侧未选中区域遮罩
                        if (boxWidth > 0) {
                            val rightMaskStart = rightThumbX + sidePaddingPx
                            // Measured from the right handle plus one inset to the box edge.
                            // Example: 1000 - 638.4 = 361.6 px are darkened, and nothing is drawn
                            // when the handle reaches the edge.
                            val rightMaskWidth = boxWidth - rightMaskStart
                            if (rightMaskWidth > 0f) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth(rightMaskWidth / boxWidth)
                                        .fillMaxHeight()
                                        .align(Alignment.CenterEnd)
                                        .background(Color.Black.copy(alpha = 0.6f))
                                        .zIndex(1f)
                                )
                            }
                        }

                        // 选中区域上下边框
                        if (selectionWidthPx > 0f) {
                            // The top and bottom white bars frame the selected span only when it
                            // has a positive width.
                            Box(
                                modifier = Modifier
                                    .offset { IntOffset(selectionStartX.toInt(), 0) }
                                    .width(selectionWidthDp)
                                    .height(4.dp)
                                    .align(Alignment.TopStart)
                                    .background(Color.White)
                                    .zIndex(2f)
                            )
                            Box(
                                modifier = Modifier
                                    .offset { IntOffset(selectionStartX.toInt(), 0) }
                                    .width(selectionWidthDp)
                                    .height(4.dp)
                                    .align(Alignment.BottomStart)
                                    .background(Color.White)
                                    .zIndex(2f)
                            )
                        }

                        // 时长标签
                        val durationSec = effectiveVideoDuration / 1000f
                        // Shows effectiveVideoDuration, not the trimmed length, formatted to one
                        // decimal. Example: 2000 ms becomes "2.0s".
                        val labelSizePx = with(density) { 48.dp.roundToPx() }
                        // labelSizePx / 2 and thumbWidthPx / 2 are integer divisions. Example:
                        // 180.8 - 72 + 24 = 132.8, truncated to 132 px, before the extra 36 dp
                        // shift.
                        val labelX = (leftThumbX - labelSizePx / 2 + thumbWidthPx / 2).toInt()
                        Box(
                            modifier = Modifier
                                .offset { IntOffset(labelX + 36.dp.roundToPx(), 8.dp.roundToPx()) }
                                .wrapContentSize()
                                .padding(0.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(Color.Black.copy(alpha = 0.6f))
                                .zIndex(3f),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "%.1f".format(durationSec) + "s",
                                color = Color.White,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier
                                    .padding(horizontal = 4.dp)
                                    .align(Alignment.Center)
                            )
                        }

                        // 左滑块
                        Box(
                            modifier = Modifier
                                .offset { IntOffset(leftThumbX.toInt(), 0) }
                                .size(16.dp, 56.dp)
                                .pointerInput(
                                    boxWidth, videoDuration,
                                    TrimStartDragHandler(
                                        keyframeContentWidth, thumbWidthPx, boxWidthState, videoDurationState, trimRangeState,
                                        rightThumbXState, dragRangeStartState, leftThumbXState, videoPlayerState, dragRangeEndState
                                    )
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // The left handle is drawn 56 dp tall, while the right handle is 48
                            // dp; the image stretches to fill the box.
                            Image(
                                painter = painterResource(R.mipmap.slider_left_icon),
                                contentDescription = "Start",
                                contentScale = ContentScale.FillBounds,
                                modifier = Modifier.fillMaxSize()
                            )
                        }

                        // 右滑块
                        Box(
                            modifier = Modifier
                                .offset { IntOffset(rightThumbX.toInt(), 0) }
                                .size(16.dp, 48.dp)
                                .pointerInput(
                                    boxWidth, videoDuration,
                                    TrimEndDragHandler(
                                        keyframeContentWidth, thumbWidthPx, boxWidthState, videoDurationState, trimRangeState,
                                        leftThumbXState, dragRangeEndState, rightThumbXState, dragRangeStartState
                                    )
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // The right handle's drag handler gets its own set of holders,
                            // including the left handle's position, so it can respect the
                            // selection's other edge.
                            Image(
                                painter = painterResource(R.mipmap.slider_right_icon),
                                contentDescription = "End",
                                contentScale = ContentScale.FillBounds,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                }
            }

            // 底部间距
            Spacer(modifier = Modifier.height(48.dp))

            // 音量和变速按钮
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {

                // 音量静音按钮
                ActionButton(
                    icon = if (!isMuted) R.mipmap.video_change_volume_icon else R.mipmap.video_change_volume_mute_icon,
                    label = "原声",
                    onClick = {
                        isMuted = !isMuted
                        if (videoPlayer != null) {
                            // 使用全局 GSY 接口管控静音
                            GSYVideoManager.instance().setNeedMute(isMuted)
                        }
                    }
                )

                // 变速按钮
                ActionButton(
                    icon = R.mipmap.video_change_speed_icon,
                    label = "变速",
                    onClick = {
                        previewSpeed = playbackSpeed
                        showSpeedDialog = true
                    }
                )
            }

            // 变速控制弹窗
            if (showSpeedDialog) {
                // Computed when the dialog is composed, and later captured by the conversion
                // coroutine to set the new effective duration.
                val selectedDuration = trimRange.endInclusive - trimRange.start

                // The dialog is shown with the pending previewSpeed, which is copied from
                // playbackSpeed each time the speed button opens it.
                SpeedControlDialog(
                    currentSpeed = previewSpeed,
                    originalDuration = videoDuration,
                    trimRange = trimRange,
                    onSpeedChange = { newSpeed ->
                        previewSpeed = newSpeed
                    },
                    onConfirm = {
                        val previousSpeed = playbackSpeed
                        playbackSpeed = previewSpeed

                        // 速度和剪辑范围未变且已有转换结果时直接关闭
                        if (previousSpeed == previewSpeed && outputVideoUri != null && outputTrimRange == trimRange) {
                            // Skips converting when the speed and trim match the existing output.
                            // Since playbackSpeed was already assigned, both branches leave the
                            // confirmed speed applied.
                            showSpeedDialog = false
                            return@SpeedControlDialog
                        }

                        isConverting = true
                        convertProgress = 0
                        convertStatusText = "准备转换..."
                        scope.launch {
                            val result = withContext(Dispatchers.IO) {
                                // Runs on the IO dispatcher with the current speed and range. The
                                // progress callback writes state that the open dialog shows.
                                convertVideoSpeed(context, videoUri, previewSpeed, trimRange) { progress, status ->
                                    convertProgress = progress
                                    convertStatusText = status
                                }
                            }
                            // A null result clears any earlier output, so saving then falls back
                            // to the source video.
                            outputVideoUri = result
                            if (result != null) {
                                outputTrimRange = trimRange
                                // Example: a 4000 ms selection at 2x gives 2000 ms, shown as 0:02
                                // and "2.0s".
                                effectiveVideoDuration = selectedDuration / playbackSpeed
                                // Also changes the preview player's speed, and each later prepare
                                // reapplies it through onPrepared.
                                videoPlayer?.setSpeed(playbackSpeed)
                            }
                            isConverting = false
                            showSpeedDialog = false
                        }
                    },
                    onCancel = {
                        // 转换中不允许关闭
                        if (!isConverting) {
                            // Ignored while converting; the conversion coroutine closes the dialog
                            // itself when it finishes.
                            showSpeedDialog = false
                        }
                    },
                    isProcessing = isConverting,
                    processProgress = convertProgress,
                    progressText = convertStatusText
                )
            }
        }
    }
}

/**
 * Same grey as the timeline's loading text; used for the action button labels.
 */
private val TEXT_SECONDARY = Color(0xFF9EA2AD)

/**
 * Shows an icon above a label. The label also serves as the icon's content description.
 */
@Composable
private fun ActionButton(
    icon: Int,
    label: String,
    onClick: (() -> Unit)? = null,
) {
    // Clickable only when onClick is not null. Both callers on this screen pass one.
    Column(
        modifier =
            Modifier
                .clickable(enabled = onClick != null, onClick = { onClick?.invoke() }),
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = icon),
                contentDescription = label,
            )
        }
        Text(
            text = label,
            color = TEXT_SECONDARY,
            fontSize = 11.sp,
        )
    }
}

/**
 * Minutes are not capped at 59. Example: 65432 ms becomes 65 s, shown as "1:05"; 3725000 ms shows
 * as "62:05".
 */
private fun formatTime(ms: Long): String {
    // Integer division drops the remaining milliseconds instead of rounding, so 999 ms shows as
    // "0:00".
    val totalSeconds = ms / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%01d:%02d".format(minutes, seconds)
}

// Setters for the screen's state holders.
private fun setPlayer(
    updatePlayer: MutableState<GSYVideoPlayer?>,
    player: GSYVideoPlayer?,
) {
    updatePlayer.value = player
}

private fun setDurationValue(
    updateDuration: MutableFloatState,
    duration: Float,
) {
    updateDuration.floatValue = duration
}

private fun setPositionValue(
    updatePosition: MutableFloatState,
    position: Float,
) {
    updatePosition.floatValue = position
}

private fun setRangeValue(
    updateRange: MutableState<ClosedFloatingPointRange<Float>>,
    range: ClosedFloatingPointRange<Float>,
) {
    updateRange.value = range
}

private fun setBitmapList(
    updateBitmapList: MutableState<List<Bitmap?>?>,
    bitmapList: List<Bitmap?>?,
) {
    updateBitmapList.value = bitmapList
}

private fun setBitmap(
    updateBitmap: MutableState<Bitmap?>,
    bitmap: Bitmap?,
) {
    updateBitmap.value = bitmap
}

private fun setFrameOffset(
    updateFrameOffset: MutableFloatState,
    offset: Float,
) {
    updateFrameOffset.floatValue = offset
}

private fun setVolumeValue(
    updateVolume: MutableFloatState,
    volume: Float,
) {
    updateVolume.floatValue = volume
}

private fun setSpeedValue(
    updateSpeed: MutableFloatState,
    speed: Float,
) {
    updateSpeed.floatValue = speed
}

private fun setScaleValue(
    updateScale: MutableFloatState,
    scale: Float,
) {
    updateScale.floatValue = scale
}

private fun setTitleText(
    updateText: MutableState<String>,
    text: String,
) {
    updateText.value = text
}

private fun setDescriptionText(
    updateDescription: MutableState<String>,
    text: String,
) {
    updateDescription.value = text
}

private fun showConfirmPopupAction() {
}
