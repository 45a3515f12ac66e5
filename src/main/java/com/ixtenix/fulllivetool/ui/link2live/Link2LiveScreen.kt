/*
 * Shows a screen where the user pastes or types a link and submits it, with a tip text loaded from
 * the server. Submitting posts the link to a parse endpoint, downloads the returned resource URL
 * to a cache file, and then opens the export activity with that file path. Screen state lives in
 * remembered MutableStates. The loading flag drives a progress dialog through an effect. submitUrl
 * sets that flag to true before its first request and back to false on each success or failure
 * branch. Each request is bound to the screen's lifecycle owner with lifeOnMain.
 */
package com.ixtenix.fulllivetool.ui.link2live

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.activity.VideoExportActivity
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.LinkBean
import com.ixtenix.fulllivetool.bean.TipBean
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.FileCommonUtil
import com.ixtenix.fulllivetool.utils.ProgressDialog
import com.rxjava.rxlife.lifeOnMain
import rxhttp.RxHttp

/**
 * 视频链接转实况页面：输入链接、解析、下载后跳转导出页。
 */
@Composable
fun Link2LiveScreen(onBack: () -> Unit) {
    // Holds the raw text. Because the submit button checks isNotBlank, input made only of spaces
    // keeps the button disabled; trimming happens only in submitUrl.
    val urlState = remember { mutableStateOf("") }
    // This flag blocks a second submit, both through the button's enabled state and through the
    // early return in submitUrl, and it also shows or hides the dialog.
    val loadingState = remember { mutableStateOf(false) }
    // The tip title and content start empty, so their Text views show nothing until the tip
    // request succeeds. If that request fails they stay empty, because its error handler does
    // nothing.
    val tipTitleState = remember { mutableStateOf("") }
    val tipContentState = remember { mutableStateOf("") }
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current

    // The dialog is created once, with the context of the first composition, and reused for every
    // show and dismiss.
    val progressDialog = remember { ProgressDialog(context) }
    // Keyed on the flag's value, this effect restarts each time the flag flips. On first
    // composition the flag is false, so dismiss runs before anything has been shown.
    LaunchedEffect(loadingState.value) {
        if (loadingState.value) {
            progressDialog.show("处理中...")
        } else {
            progressDialog.dismiss()
        }
    }
    // If the user leaves while a request is running, the flag is still true. Dismissing here keeps
    // the dialog from staying up after the screen is gone.
    DisposableEffect(Unit) {
        onDispose {
            progressDialog.dismiss()
        }
    }

    // The Unit key makes the tip request run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // The endpoint's ParamsString map is sent as is. Unlike the submit request, no extra field
        // is added.
        val params = ParamsString(BaseApi.getExtractUrlTips)
        RxHttp.postJson(BaseApi.getExtractUrlTips)
            .addAll(params.param)
            .toObservableResponse(TipBean::class.java)
            .lifeOnMain(owner)
            .subscribe({ bean ->
                tipTitleState.value = bean.title ?: ""
                // Null fields become empty strings, so the Text views never get null.
                tipContentState.value = bean.content ?: ""
            }, {})
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0B0C))
    ) {
        // Status-bar padding sits on the outer column, so it covers both the title bar and the
        // content below it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
        ) {
            // 标题栏：居中标题，左侧返回
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The back button sits at the start, because of the Box's CenterStart alignment.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.size(48.dp)
                ) {
                    Image(
                        painter = painterResource(R.mipmap.arrow_back_icon),
                        contentDescription = "返回",
                        modifier = Modifier
                            .size(36.dp)
                            .align(Alignment.Center)
                    )
                }
                // The title is aligned to the centre of the full-width Box, so it is centred on
                // the screen rather than in the space left of the back button.
                Text(
                    text = "视频链接转实况",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Navigation-bar padding sits on this inner column, so the bottom button row stays
            // clear of the system navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .padding(top = 24.dp)
                    .navigationBarsPadding()
            ) {
                TextField(
                    value = urlState.value,
                    onValueChange = {
                        urlState.value = it
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp),
                    placeholder = {
                        Text(text = "点击粘贴按钮粘贴链接...")
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color(0xFF1C1C1E),
                        unfocusedContainerColor = Color(0xFF1C1C1E),
                        cursorColor = Color.White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                Spacer(modifier = Modifier.height(24.dp))

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = tipTitleState.value,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = tipContentState.value,
                        color = Color(0xFF9EA2AD),
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )
                }

                // This weighted spacer takes the remaining height and pushes the button row to the
                // bottom.
                Spacer(modifier = Modifier.weight(1f))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 32.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Paste replaces the whole field with the clipboard text instead of appending
                    // to it.
                    OutlinedButton(
                        onClick = {
                            urlState.value = CommonUtil.getClipboardText(context)
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = Color(0xFF2C2C2E),
                            contentColor = Color.White
                        ),
                        border = null
                    ) {
                        Text(
                            text = "粘贴",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }

                    // This is recomputed on every recomposition from both states. For example, "
                    // " with loading false gives false, and "abc" with loading true also gives
                    // false.
                    val canSubmit = urlState.value.isNotBlank() && !loadingState.value
                    Button(
                        onClick = {
                            submitUrl(owner, urlState, loadingState, context)
                        },
                        enabled = canSubmit,
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.White,
                            contentColor = Color.Black
                        )
                    ) {
                        Text(
                            text = "提交",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Writes into the same MutableStates the screen reads, so each change to the loading flag here
 * recomposes the button and the dialog effect.
 */
private fun submitUrl(
    owner: LifecycleOwner,
    urlState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    context: Context
) {
    // Surrounding whitespace is stripped, so " abc " is sent as "abc".
    val url = urlState.value.trim()
    // Repeats the button's guard, so a call made while a request is running, or with blank text,
    // does nothing.
    if (url.isBlank() || loadingState.value) return
    // Set before the request starts, so the button disables and the dialog appears at once.
    loadingState.value = true
    // 解析视频
    val params = ParamsString(BaseApi.extractLinkToVideo)
    // The trimmed link goes into the parameter map under the key "url".
    params.add("url", url)
    RxHttp.postJson(BaseApi.extractLinkToVideo)
        .addAll(params.param)
        .toObservableResponse(LinkBean::class.java)
        .lifeOnMain(owner)
        .subscribe({ linkBean ->
            val resUrl = linkBean.resUrl?.trim().orEmpty()
            // A null, empty or blank resUrl counts as a failed parse. The flag is reset so the
            // user can submit again.
            if (resUrl.isBlank()) {
                loadingState.value = false
                context.toast("解析失败")
                // This exits only the success lambda and skips the download.
                return@subscribe
            }
            // 解析成功后下载并跳转导出页
            val destPath = FileCommonUtil.getPromptCacheVideoPath(context).absolutePath
            // Like the parse request, the download ends with the screen's lifecycle, so nothing
            // is shown or started after the user has left.
            RxHttp.get(resUrl)
                .toDownloadObservable(destPath)
                .lifeOnMain(owner)
                .subscribe({
                    // The flag is reset before the activity starts, so the dialog is dismissed on
                    // the way out.
                    loadingState.value = false
                    context.toast("下载成功")
                    // This counter call runs only after a successful download, not after a parse
                    // alone.
                    CommonHttpUtil.countFunLinkToVideo()
                    // Passes the downloaded file's path to the export activity.
                    VideoExportActivity.start(context, destPath, 0L, 0L, null)
                }, {
                    // A failed download also resets the flag, so the dialog closes and the submit
                    // button becomes usable again.
                    loadingState.value = false
                    context.toast("下载失败")
                })
        }, {
            // A failed parse request gives the same "parse failed" message as a blank resUrl, and
            // it too resets the flag.
            loadingState.value = false
            context.toast("解析失败")
        })
}
