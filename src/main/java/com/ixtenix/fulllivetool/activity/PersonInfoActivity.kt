/*
 * Shows and edits the stored user's profile on a Compose screen with three cards: avatar, nickname
 * and account deletion. onCreate reads the user record from Preferences and hands it to
 * PersonInfoContent, which keeps its own copies in remembered state. Avatar taps open a photo
 * picker through PickPhotoUtils and pass the screen's state holders to a result listener. Nickname
 * taps open an input popup, change the name on screen, post it with updateInfo and, on success,
 * call refreshUserInfo. The deletion card asks for confirmation, posts the request and, on
 * success, wipes the stored login data and closes the screen; all three paths share loadingState,
 * which drives the bar under the top bar.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.base.BaseApi
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.base.RxHttpHelper
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.toastError
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.ImageLoader
import com.ixtenix.fulllivetool.utils.OssUtil
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.utils.ProgressDialog
import com.lxj.xpopup.XPopup
import com.rxjava.rxlife.lifeOnMain
import org.greenrobot.eventbus.EventBus
import rxhttp.RxHttp

/**
 * 个人信息页（Compose 版）
 */
class PersonInfoActivity : ComponentActivity() {

    /**
     * Launches the screen with a plain explicit intent and no extras; all the data the screen
     * shows is read from Preferences in onCreate.
     */
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PersonInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars, which is why the top bar pads itself with the
        // status-bar insets so the back button and title are not covered.
        enableEdgeToEdge()

        // The screen needs a stored user record; when none is saved it finishes before setContent,
        // so no UI is built.
        val userInfo = Preferences.getUserInfo(this)
        if (userInfo == null) {
            finish()
            return
        }

        setContent {
            FullLiveToolTheme {
                // userInfo is passed in once. Later edits live in the composable's remembered
                // state, not in this value.
                PersonInfoContent(
                    bean = userInfo,
                    onBackClick = { finish() }
                )
            }
        }
    }

    /**
     * Keeps all screen state in remembered holders without keys, so they survive recomposition but
     * not activity recreation; after recreation onCreate reads Preferences again. The avatar,
     * nickname and deletion handlers all write loadingState.
     */
    @Composable
    private fun PersonInfoContent(
        bean: UserBean,
        onBackClick: () -> Unit
    ) {
        val context = LocalContext.current
        // When the context is not a ComponentActivity, activity is null and the click handlers of
        // all three cards do nothing.
        val activity = context as? ComponentActivity
        val userState = remember { mutableStateOf(bean) }
        // Seeded once from the first record. Past that point, the shown code hands this holder
        // only to the photo result listener.
        val headImgState = remember { mutableStateOf(userState.value.headImg) }
        val loadingState = remember { mutableStateOf(false) }
        val canChangeAvatar = remember { mutableStateOf(true) }
        // Starts empty, so nickname edits leave headImg out of the request until something fills
        // this holder. It is shared with the photo listener and sent with every nickname edit.
        val pendingHeadImg = remember { mutableStateOf("") }
        val selectedPhotoPath = remember { mutableStateOf("") }
        val progressDialog = remember { ProgressDialog(context) }

        // These palette values are local and rebuilt on each recomposition; they only style this
        // screen.
        val primary = Color(0xFF7DF9D5)
        val headerGradient = Brush.horizontalGradient(
            listOf(Color(0xFF1A1F24), Color(0xFF111418))
        )
        val bgGradient = Brush.verticalGradient(
            listOf(Color(0xFF0F1115), Color(0xFF0A0B0D))
        )
        val cardBg = Color(0xFF121418)
        val cardStroke = Color(0xFF23262B)
        val textPrimary = Color(0xFFF4F6F8)
        val textMuted = Color(0xFF9AA0A6)
        val textMuted2 = Color(0xFF5E666D)
        val danger = Color(0xFFFF6B6B)
        val sectionCard = Color(0xFF1B1114)
        val sectionStroke = Color(0xFF3B1F23)
        // Hairline width used by the borders of all three cards.
        val stroke05 = 0.5.dp

        // The content column applies the Scaffold padding before its background, so the gradient
        // starts below the top bar and is not drawn under it.
        Scaffold(
            topBar = {
                Column {
                    // windowInsetsPadding comes before height and background, so the bar is the
                    // status-bar inset plus 64dp tall, and the gradient covers only the 64dp part
                    // below the status bar.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .windowInsetsPadding(WindowInsets.statusBars)
                            .height(64.dp)
                            .background(headerGradient)
                            .padding(horizontal = 6.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        IconButton(
                            onClick = onBackClick,
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .size(40.dp)
                        ) {
                            Icon(Icons.Outlined.ArrowBack, contentDescription = "返回", tint = textPrimary)
                        }
                        Text(
                            text = "个人信息",
                            modifier = Modifier.align(Alignment.Center),
                            color = textPrimary,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    // Shown while loadingState is true. Progress is fixed at 1f, so it shows as a
                    // full static bar, not an animated one, while a request runs.
                    if (loadingState.value) {
                        LinearProgressIndicator(
                            progress = { 1f },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(2.dp),
                            color = primary,
                            trackColor = Color(0xFF1B1F23)
                        )
                    }
                }
            }
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(bgGradient)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = "个人资料",
                    color = textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "完善信息让朋友更容易找到你",
                    color = textMuted,
                    fontSize = 12.sp
                )

                // 头像卡片
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBg),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(stroke05, cardStroke, RoundedCornerShape(18.dp))
                            .clickable(enabled = canChangeAvatar.value) {
                                // The flag is checked again inside the handler because two taps
                                // can arrive before recomposition applies enabled = false.
                                // Clearing it first turns a second tap into a no-op.
                                if (canChangeAvatar.value) {
                                    canChangeAvatar.value = false
                                    activity?.let {
                                        // All avatar states go to the listener, canChangeAvatar
                                        // included. Nothing else in this file sets that flag back
                                        // to true, so re-enabling the card goes through the
                                        // listener.
                                        PickPhotoUtils.pickHeaderPhoto(
                                            it,
                                            PersonInfoContentPhotoResultListener(
                                                it, this@PersonInfoActivity, canChangeAvatar, selectedPhotoPath,
                                                headImgState, loadingState, pendingHeadImg, userState
                                            )
                                        )
                                    }
                                }
                            }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(60.dp)
                                    .clip(CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // The factory creates the ImageView once. update reads
                                // headImgState, so it runs again whenever that state changes.
                                AndroidView(
                                    factory = { ctx ->
                                        ImageView(ctx).apply {
                                            scaleType = ImageView.ScaleType.CENTER_CROP
                                        }
                                    },
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(CircleShape),
                                    update = { view: ImageView ->
                                        val url = headImgState.value
                                        if (url != null) {
                                            // A value starting with "http" (https included) loads
                                            // as a remote URL. Any other value, such as a local
                                            // file path, goes through showLocalImage. A null value
                                            // leaves the view as it was.
                                            if (url.startsWith("http")) {
                                                ImageLoader.showOriginImage(context, view, url)
                                            } else {
                                                ImageLoader.showLocalImage(context, view, url)
                                            }
                                        }
                                    }
                                )
                            }

                            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Text(
                                    text = "头像",
                                    color = textPrimary,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Medium
                                )
                                Text(
                                    text = "点击更换",
                                    color = textMuted,
                                    fontSize = 11.sp
                                )
                            }
                        }

                        Icon(
                            painter = painterResource(R.mipmap.arrow_right_white),
                            contentDescription = "end",
                            tint = Color.White
                        )
                    }
                }

                // 昵称卡片
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBg),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(stroke05, cardStroke, RoundedCornerShape(16.dp))
                            .clickable {
                                // The popup opens with the current on-screen nickname filled in,
                                // or empty when it is null. A null or blank confirmation closes it
                                // without a request.
                                activity?.let {
                                    XPopup.Builder(it)
                                        .asInputConfirm(
                                            activity.getString(R.string.input_nickname_please),
                                            userState.value.nickName ?: "",
                                            activity.getString(R.string.input_nickname_please)
                                        ) { text ->
                                            if (!text.isNullOrBlank()) {
                                                // The limit is checked on the text as typed, before
                                                // trim. A 12-character name followed by one space is
                                                // 13 characters and is rejected, even though the
                                                // trimmed name would fit.
                                                if (text.length > 12) {
                                                    activity.toast(activity.getString(R.string.nickname_too_long))
                                                    return@asInputConfirm
                                                }
                                                // The nickname shown on screen changes before the
                                                // server confirms it, and goes back if the edit
                                                // fails. The stored copy changes only when
                                                // refreshUserInfo succeeds.
                                                val oldNickName = userState.value.nickName
                                                userState.value = userState.value.copy(nickName = text.trim())
                                                // Raised before the request. onError clears it on
                                                // failure, and refreshUserInfo's callback gets the
                                                // chance to clear it after success.
                                                loadingState.value = true
                                                // The current pendingHeadImg goes with the name, so
                                                // any avatar URL held there is sent again with each
                                                // nickname edit.
                                                updateInfo(
                                                    activity,
                                                    userState.value.nickName ?: "",
                                                    pendingHeadImg.value,
                                                    {
                                                        // oldNickName was captured before the change on
                                                        // screen, so a failure restores exactly the previous
                                                        // value, null included.
                                                        userState.value = userState.value.copy(nickName = oldNickName)
                                                        loadingState.value = false
                                                    }
                                                ) {
                                                    // Called only from the success path, so the refresh
                                                    // request is made only after the edit request has
                                                    // succeeded.
                                                    refreshUserInfo(activity) { loading ->
                                                        loadingState.value = loading
                                                    }
                                                }
                                            }
                                        }
                                        .show()
                                }
                            }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                text = "昵称",
                                color = textPrimary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = "点击修改昵称",
                                color = textMuted,
                                fontSize = 11.sp
                            )
                        }

                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Reads userState, so the new name shows at once and goes back on
                            // failure. A null name shows a placeholder.
                            Text(
                                text = userState.value.nickName ?: "未设置",
                                color = Color(0xFFC9CDD2),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal
                            )
                            Icon(
                                painter = painterResource(R.mipmap.arrow_right_white),
                                contentDescription = "end",
                                tint = Color.White
                            )
                        }
                    }
                }

                // 注销账号卡片
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = sectionCard),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(stroke05, sectionStroke, RoundedCornerShape(16.dp))
                            .clickable {
                                activity?.let {
                                    // Only the loading setter goes down. The popup and the request
                                    // are handled by activity methods outside the composable.
                                    showDestroyAccountPop(it) { loading ->
                                        loadingState.value = loading
                                    }
                                }
                            }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(
                                text = "注销账号",
                                color = danger,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = "永久删除账号与数据",
                                color = danger.copy(alpha = 0.75f),
                                fontSize = 11.sp
                            )
                        }

                        Icon(
                            painter = painterResource(R.mipmap.arrow_right_white),
                            contentDescription = "end",
                            tint = danger.copy(alpha = 0.75f)
                        )
                    }
                }
            }
        }
    }

    /**
     * Nothing is sent until the user confirms. The cancel listener is empty and the final false
     * keeps the cancel button visible, so cancelling just closes the popup.
     */
    private fun showDestroyAccountPop(activity: ComponentActivity, onLoadingChange: (Boolean) -> Unit) {
        XPopup.Builder(activity)
            .asConfirm(
                activity.getString(R.string.kind_tips),
                activity.getString(R.string.destroy_account_tip),
                activity.getString(R.string.think_later),
                activity.getString(R.string.destroy_now),
                {
                    destroyAccount(activity, onLoadingChange)
                },
                {},
                false
            )
            .show()
    }

    private fun destroyAccount(activity: ComponentActivity, onLoadingChange: (Boolean) -> Unit) {
        // Raised before the request. Both the success path and the error path lower it again.
        onLoadingChange(true)
        RxHttpHelper.postString(
            activity,
            BaseApi.destroyAccount,
            {},
            {
                // On success the stored session is reset: the login flag is turned off, the level
                // is set to 0, and the user info, token and device id are overwritten with empty
                // strings.
                Preferences.setIsLogin(activity, false)
                Preferences.setUserLevel(activity, 0)
                Preferences.setUserInfo(activity, "")
                Preferences.setToken(activity, "")
                Preferences.setDeviceId(activity, "")
                // Other subscribers learn of the logout through EventBus before
                // CommonHttpUtil.exitAccount runs and the screen closes.
                EventBus.getDefault().post(RefreshUserInfoEvent(false))
                CommonHttpUtil.exitAccount()
                // The loading state is cleared and the toast is shown before finish, while the
                // activity is still alive.
                onLoadingChange(false)
                activity.toast(activity.getString(R.string.account_destroyed))
                activity.finish()
            },
            { error: Throwable ->
                onLoadingChange(false)
                // On failure no stored value is cleared and the screen stays open, so the user can
                // try again.
                activity.toastError(activity.getString(R.string.destroy_account_fail), error)
            }
        )
    }

    /**
     * nickName is always sent. headImg is added only when non-blank, so a blank URL never replaces
     * it with an empty value. onSuccess runs only when the request succeeds; a failure shows a
     * toast and runs onError.
     */
    fun updateInfo(activity: ComponentActivity, nickName: String, headImgUrl: String, onError: () -> Unit, onSuccess: () -> Unit) {
        // Hides the keyboard left open by the nickname popup before the request goes out.
        hideSoftKeyboard(activity)
        val paramsString = ParamsString(BaseApi.editUserInfo)
            .add("nickName", nickName)
        if (headImgUrl.isNotBlank()) {
            paramsString.add("headImg", headImgUrl)
        }
        RxHttpHelper.postString(
            activity,
            paramsString,
            {
                onSuccess()
            },
            { error: Throwable ->
                onError()
                // onError runs before the toast, so the caller's rollback, such as restoring the
                // old nickname, happens first.
                activity.toastError(activity.getString(R.string.update_user_info_error), error)
            }
        )
    }

    /**
     * Posts a JSON body to the refresh endpoint, using the params ParamsString builds for that
     * same endpoint, and parses the reply as UserBean. lifeOnMain delivers results on the main
     * thread and binds the subscription to the activity's lifecycle. Both consumers get
     * onLoadingChange, which is the only way this call reaches the caller's loading state.
     */
    fun refreshUserInfo(activity: ComponentActivity, onLoadingChange: (Boolean) -> Unit) {
        val paramsString = ParamsString(BaseApi.refreshUserInfo)
        RxHttp.postJson(BaseApi.refreshUserInfo)
            .addAll(paramsString.param)
            .toObservableResponse(UserBean::class.java)
            .lifeOnMain(activity)
            .subscribe(
                RefreshUserInfoSuccessConsumer(onLoadingChange, activity),
                RefreshUserInfoErrorConsumer(onLoadingChange, activity)
            )
    }

    /**
     * Uploads the file at path through OssUtil and passes the success flag and the resulting URL,
     * which may be null, to onComplete. runOnUiThread runs the callback at once if already on the
     * main thread and posts it otherwise, so onComplete may write Compose state or views directly.
     */
    fun uploadPhoto(activity: ComponentActivity, path: String, onComplete: (Boolean, String?) -> Unit) {
        OssUtil.getInstance().uploadFile(activity, path, 1) { success, resultUrl ->
            activity.runOnUiThread {
                onComplete(success, resultUrl)
            }
        }
    }

    /**
     * Uses the window token of the focused view. If the service or the focused view is missing, it
     * returns without doing anything.
     */
    private fun hideSoftKeyboard(activity: ComponentActivity) {
        val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
        val view = activity.currentFocus
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
