/*
 * Shows the progress and result of a video export, with a preview of the video and a save action
 * once it is done. When coverUrl changes, a LaunchedEffect decodes the video's first frame off the
 * main thread through loadVideoFrame and stores it in remembered state. The preview card uses that
 * frame if there is one, otherwise has Coil load coverUrl as an image, otherwise shows a bundled
 * icon. The clamped progress value alone decides between the in-progress view (percentage text and
 * bar) and the completed view (save button).
 */
package com.ixtenix.fulllivetool.ui.creation

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixtenix.fulllivetool.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun VideoExportScreen(
    coverUrl: String?,
    progress: Int,
    isProcessing: Boolean,
    onBack: () -> Unit,
    onSaveAlbum: () -> Unit = {},
) {
    val bgColor = Color(0xFF0B0B0C)
    // Out-of-range input is clamped, so 130 counts as completed and -5 shows an empty bar at 0%.
    val progressValue = progress.coerceIn(0, 100)
    val isCompleted = progressValue >= 100
    val context = LocalContext.current
    // Keyed on coverUrl, so each new URL starts with fresh state; the value stays null while
    // decoding or when decoding fails.
    val videoFrame = remember(coverUrl) { mutableStateOf<Bitmap?>(null) }
    // The effect restarts when coverUrl changes, cancelling any decode still running for the
    // previous URL.
    LaunchedEffect(coverUrl) {
        videoFrame.value = null
        // A null or blank URL skips decoding, so the preview falls through to the bundled icon.
        if (coverUrl.isNullOrBlank()) return@LaunchedEffect
        videoFrame.value = loadVideoFrame(context, coverUrl)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor)
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(8.dp))

            // Taps on back are ignored while isProcessing is true, but the icon is still drawn.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clickable(enabled = !isProcessing, onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(R.mipmap.arrow_back_icon),
                    contentDescription = "返回",
                    modifier = Modifier.size(36.dp),
                )
            }

            Spacer(Modifier.height(28.dp))

            // Completion is judged from progress reaching 100, not from isProcessing, so both
            // flags can disagree for a moment.
            Text(
                if (isCompleted) "制作成功" else "制作中…",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                if (isCompleted) "转换完成，点击保存到系统相册" else "转换过程中请勿锁屏或者退出APP",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = Color(0xFF9EA2AD),
                fontSize = 12.sp,
            )

            Spacer(Modifier.height(28.dp))

            // weight(1f) gives the preview area all the leftover height, which pushes the status
            // text, bar or button down toward the bottom.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.TopCenter,
            ) {
                Box(
                    modifier = Modifier
                        .width(300.dp)
                        .height(390.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(Color(0xFF1C1C1F)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The decoded frame wins; Coil is only asked to load coverUrl when extraction
                    // produced nothing, for example when the URL points at an image rather than a
                    // video.
                    val frameBitmap = videoFrame.value
                    if (frameBitmap != null) {
                        Image(
                            bitmap = frameBitmap.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else if (!coverUrl.isNullOrBlank()) {
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(coverUrl)
                                .crossfade(true)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        Image(
                            painterResource(R.mipmap.video_play_icon),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                    // Drawn after the image so it sits on top, shading the lower part of the card
                    // from transparent to translucent black.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0x66000000))))
                    )
                }
            }

            Spacer(Modifier.height(18.dp))

            // onSaveAlbum defaults to a no-op, so the button does nothing unless the caller
            // supplies a handler.
            if (isCompleted) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(Color(0xFF2C2C2E))
                        .clickable(onClick = onSaveAlbum),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "保存相册",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            } else {
                Text(
                    "正在制作中…${progressValue}%",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color(0xFF2C2C2E)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The fill width is the progress fraction, e.g. 45 becomes 0.45 of the track;
                    // 0 gives a zero-width fill.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progressValue / 100f)
                            .height(4.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(Color(0xFFF2F2F2)),
                    )
                }
            }

            Spacer(Modifier.height(34.dp))
        }
    }
}

// Paths without a content:// or file:// scheme are treated as local files.
private suspend fun loadVideoFrame(context: android.content.Context, coverUrl: String): Bitmap? = withContext(Dispatchers.IO) {
    // A new retriever per call; the finally block releases it whether decoding succeeds, returns
    // null or throws.
    val retriever = MediaMetadataRetriever()
    try {
        val uri = when {
            coverUrl.startsWith("content://") || coverUrl.startsWith("file://") -> Uri.parse(coverUrl)
            else -> Uri.fromFile(File(coverUrl))
        }
        // File URIs use the path overload; other schemes go through the Context overload so the
        // content resolver can open them.
        if (uri.scheme == "file") {
            retriever.setDataSource(uri.path)
        } else {
            retriever.setDataSource(context, uri)
        }
        // Asks for the sync frame closest to time 0; the result can be null when no frame can be
        // produced.
        retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
    } catch (e: Exception) {
        // Any failure is turned into null, which makes the screen fall back to Coil or the icon
        // instead of crashing.
        null
    } finally {
        retriever.release()
    }
}
