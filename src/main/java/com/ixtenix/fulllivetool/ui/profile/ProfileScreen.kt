/*
 * Builds the profile tab in Compose: a user header, a VIP entry card, two menu blocks and, when
 * logged in, a logout button. User and VIP data live in two remembered states. Stored preferences,
 * a network loader and an EventBus subscriber all write to these states, and the layout re-reads
 * them on each recomposition. Every user action goes through a login or browse-mode check first.
 * It then opens an activity, shows the login dialog, or clears the session. The private
 * composables below take only plain values and callbacks, so they hold no state of their own.
 */
package com.ixtenix.fulllivetool.ui.profile

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.activity.CollectionActivity
import com.ixtenix.fulllivetool.activity.CommonWebAct
import com.ixtenix.fulllivetool.activity.PersonInfoActivity
import com.ixtenix.fulllivetool.activity.VipPayActivity
import com.ixtenix.fulllivetool.base.BaseConfig
import com.ixtenix.fulllivetool.bean.UserBean
import com.ixtenix.fulllivetool.bean.VipEntryBean
import com.ixtenix.fulllivetool.event.RefreshUserInfoEvent
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.ui.login.ShowLoginDialog
import com.ixtenix.fulllivetool.ui.theme.FullLiveToolTheme
import com.ixtenix.fulllivetool.utils.CommonHttpUtil
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import org.greenrobot.eventbus.EventBus

@Composable
fun ProfileScreen(
    modifier: Modifier = Modifier,
    refreshKey: Int = 0,
) {
    val bg = Color(0xFF0B0B0C)
    // The root screen needs a ComponentActivity, because the activity starters, toasts and
    // preference calls below all take this cast value.
    val context = LocalActivity.current as ComponentActivity
    // 登录弹窗状态
    val showLoginDialog = remember { mutableStateOf(false) }
    // This is a plain read, not observed state, so it only changes when something else triggers
    // recomposition. A change then restarts the effect keyed on it.
    val isLoggedIn = Preferences.isLogin(context)

    // The value stays null until the loader or an event fills it. VipEntryCard shows its built-in
    // texts while it is null.
    var vipEntryInfo = remember { mutableStateOf<VipEntryBean?>(null) }

    fun getVipInfo() {
        loadVipEntryInfo(context, vipEntryInfo)
    }
    // The VIP entry is only requested for a logged-in user. After logout the value is replaced by
    // hand in the logout button instead.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) {
            getVipInfo()
        }
    }

    // One state for the screen's lifetime: the effect below re-reads the stored user whenever the
    // caller changes refreshKey, and the event subscriber writes the same state.
    var userInfo = remember { mutableStateOf<UserBean?>(Preferences.getUserInfo(context)) }
    LaunchedEffect(refreshKey) {
        userInfo.value = Preferences.getUserInfo(context)
    }

    // The subscriber gets the very same state objects the layout reads, so event-driven updates
    // show up without any other wiring.
    val eventObserver = remember { ProfileEventSubscriber(context, vipEntryInfo, userInfo) }
    DisposableEffect(Unit) {
        // Greenrobot EventBus throws if the same object is registered twice, so registration is
        // guarded. The remembered instance means there is only one subscriber per screen.
        if (!EventBus.getDefault().isRegistered(eventObserver)) {
            EventBus.getDefault().register(eventObserver)
        }
        // The returned DisposableEffectResult is what Compose calls when the screen leaves
        // composition. This effect is keyed on Unit, so it is set up once for that lifetime.
        EventSubscriberDisposable(eventObserver)
    }

    // 显示登录弹窗
    if (showLoginDialog.value) {
        ShowLoginDialog(
            onDismiss = { showLoginDialog.value = false }
        )
    }

    // All menu rows go through this one handler. Browse mode blocks every entry, including the
    // static privacy and agreement pages. Collection and feedback also need a login. Titles not
    // listed in the when do nothing, because there is no else branch.
    val onMenuItemClick: (String) -> Unit = { menuName ->
        if (Preferences.isScanMode(context)) {
            context.toast("浏览模式，不能使用哦！")
        } else {
            when (menuName) {
                "我的收藏" -> {
                    // 需要登录才能查看收藏
                    if (!Preferences.isLogin(context)) {
                        showLoginDialog.value = true
                    } else {
                        CollectionActivity.start(context)
                    }
                }

                "使用教程" -> CommonWebAct.openHelp(context)
                "意见反馈" -> {
                    // 需要登录才能反馈意见
                    if (!Preferences.isLogin(context)) {
                        showLoginDialog.value = true
                    } else {
                        CommonWebAct.openFeedback(context)
                    }
                }

                "给个评价" -> {
                    CommonUtil.skipToAppStore(context)
                }

                "推荐好友" -> {
                    CommonUtil.shareText(context, BaseConfig.SHARE_APP_URL)
                }

                "隐私政策" -> CommonWebAct.openPrivacyPage(context)
                "用户协议" -> CommonWebAct.openServicePage(context)
                "关于应用" -> CommonWebAct.openAboutUs(context)
            }

        }
    }

    // The Scaffold's content padding is ignored. Instead, only the status bar inset is applied to
    // the column below.
    Scaffold(modifier = modifier.fillMaxSize(), containerColor = bg) { _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 12.dp)
                .padding(bottom = 140.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {

            // The nickname is shown whenever a stored user exists, even while not logged in. "未登录"
            // is used only when there is no user or no nickname.
            val showUsername = userInfo.value?.nickName ?: "未登录"
            // The avatar URL is dropped when not logged in. UserProfileSection then falls back to
            // the default drawable.
            val showHeaderImg = if (isLoggedIn) userInfo.value?.headImg else null
            // A null vip counts as 0, and any positive value means VIP. For example, vip = 2 gives
            // "VIP用户", while vip = 0, vip = null or no user at all gives "普通用户".
            val showUserType = userInfo.value?.let {
                if ((it.vip ?: 0) > 0)  "VIP用户" else "普通用户"
            } ?: "普通用户"
            // This is the same browse-mode and login gate as the menu handler. It is shared by the
            // avatar, the name column and the edit text in the header.
            val onEditClick: () -> Unit = {
                if (Preferences.isScanMode(context)) {
                    context.toast("浏览模式，不能使用哦！")
                } else {
                    if (!Preferences.isLogin(context)) {
                        showLoginDialog.value = true
                    } else {
                        PersonInfoActivity.start(context)
                    }
                }
            }
            UserProfileSection(
                username = showUsername,
                avatarUrl = showHeaderImg,
                userType = showUserType,
                onEditClick = onEditClick,
            )

            Spacer(Modifier.height(4.dp))
            // Unlike the menu and header, this card skips the browse-mode check and only requires
            // a login.
            VipEntryCard(
                vipEntry = vipEntryInfo.value,
                onClick = {
                    if (!Preferences.isLogin(context)) {
                        showLoginDialog.value = true
                    } else {
                        VipPayActivity.start(context)
                    }
                }
            )
            Spacer(Modifier.height(4.dp))

            // 区块 1：我的收藏、使用教程
            val menuItems1 = listOf(
                MenuItem(title = "我的收藏", icon = Icons.Outlined.Favorite) {
                    onMenuItemClick("我的收藏")
                },
                MenuItem(title = "使用教程", icon = Icons.Outlined.School) {
                    onMenuItemClick("使用教程")
                },
            )
            MenuBlock(items = menuItems1)

            // 区块 2：其余菜单
            val menuItems2 = listOf(
                MenuItem(title = "意见反馈", icon = Icons.Outlined.Feedback) {
                    onMenuItemClick("意见反馈")
                },
                MenuItem(title = "给个评价", icon = Icons.Outlined.StarOutline) {
                    onMenuItemClick("给个评价")
                },
                MenuItem(title = "推荐好友", icon = Icons.Outlined.Share) {
                    onMenuItemClick("推荐好友")
                },
                MenuItem(title = "隐私政策", icon = Icons.Outlined.PrivacyTip) {
                    onMenuItemClick("隐私政策")
                },
                MenuItem(title = "用户协议", icon = Icons.Outlined.Assessment) {
                    onMenuItemClick("用户协议")
                },
                MenuItem(title = "关于应用", icon = Icons.Outlined.Info) {
                    onMenuItemClick("关于应用")
                },
            )
            MenuBlock(items = menuItems2)

            Spacer(Modifier.height(24.dp))
            // 仅在已登录时显示退出登录按钮
            if (Preferences.isLogin(context)) {
                Button(
                    onClick = {
                        // 退出登录
                        CommonHttpUtil.exitAccount()
                        CommonUtil.clearUserInfo(context)
                        Preferences.setDeviceId(context, "")
                        EventBus.getDefault().post(RefreshUserInfoEvent(false))
                        // 立即刷新页面数据
                        userInfo.value = null
                        vipEntryInfo.value = VipEntryBean("立即开通",
                            "成为VIP即可解锁更多会员权益。","开通会员")
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2C2C2E), contentColor = Color.White),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)

                ) {
                    Text("退出登录")
                }
            }
        }
    }
}

/**
 * Draws the header row: a 64dp circular avatar, a name and user-type column that takes the
 * remaining width, and an "编辑资料" label with an arrow. The avatar, the column and the label each
 * call onEditClick, but the arrow icon has no click handler. A null or blank URL, for example "
 * ", shows the bundled default image instead of starting a Coil request.
 */
@Composable
private fun UserProfileSection(
    username: String,
    avatarUrl: String?,
    userType: String,
    onEditClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 24.dp, end = 0.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 头像：64dp
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .clickable(onClick = onEditClick),
            contentAlignment = Alignment.Center
        ) {
            if (!avatarUrl.isNullOrBlank()) {
                // Coil loads the URL with a crossfade. The image is clipped to a circle again, on
                // top of the parent Box's clip.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(avatarUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = "头像",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                )
            } else {
                Image(
                    painterResource(R.drawable.header_default_icon),
                    contentDescription = "header",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // 用户名/类型
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onEditClick),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = username,
                color = Color.White ,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = userType,
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 13.sp
            )
        }
        // 编辑资料文字
        Text(
            text = "编辑资料",
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 13.sp,
            modifier = Modifier.clickable(onClick = onEditClick)
        )
        Spacer(Modifier.width(4.dp))
        Icon(
            painter = painterResource(R.mipmap.arrow_right_white),
            contentDescription = "end",
            tint = Color.White.copy(alpha = 0.7f),
        )
    }
}

/**
 * Wraps the rows in one rounded, translucent card. A divider goes under every row except the last:
 * three items give dividers after indexes 0 and 1 only, and one item gives none. An empty list
 * still draws the card's 16dp of vertical padding.
 */
@Composable
private fun MenuBlock(
    items: List<MenuItem>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .padding(vertical = 8.dp)
    ) {
        items.forEachIndexed { index, item ->
            MenuItemRow(
                item = item,
                showDivider = index < items.size - 1
            )
        }
    }
}

/**
 * Makes one menu row. Clickable is placed before padding, so the whole padded area, not just the
 * icon and text, accepts taps. The item title doubles as the icon's content description.
 */
@Composable
private fun MenuItemRow(
    item: MenuItem,
    showDivider: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = item.onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = item.icon,
                contentDescription = item.title,
                modifier = Modifier.size(20.dp),
                tint = Color.White.copy(alpha = 0.7f)
            )
            Text(text = item.title, color = Color.White , fontSize = 15.sp)
        }
        Icon(
            painter = painterResource(R.mipmap.arrow_right_white),
            contentDescription = "end",
            tint = Color.White ,
        )
    }
    if (showDivider) {
        // The height is fixed before the horizontal padding and the background is drawn last, so
        // the 1dp line is inset 16dp from both edges of the card.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .padding(horizontal = 16.dp)
                .background(Color.White.copy(alpha = 0.1f))
        )
    }
}

/**
 * Makes the VIP promo card from an optional entry bean. The title, intro and button text each fall
 * back to their own built-in default when the bean is null or that field is null. The clickable
 * modifier sits before the padding, so the whole gradient area triggers onClick, including the
 * pill-shaped button box.
 */
@Composable
private fun VipEntryCard(
    vipEntry: VipEntryBean?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The horizontal gradient runs from the first color at the left edge to the second at the
    // right.
    val gradient = Brush.horizontalGradient(
        listOf(
            Color(0xFFFF9A76),
            Color(0xFFFFB88C)
        )
    )
    // heightIn sets only a minimum of 76dp, so a longer intro text can make the card taller.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 76.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(gradient)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(R.mipmap.vip_entry_icon),
                    contentDescription = "VIP",
                    modifier = Modifier
                        .size(40.dp)
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = vipEntry?.title ?: "开通会员",
                        color = Color(0xFF2C1810),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = vipEntry?.intro ?: "成为VIP即可解锁更多会员权益。",
                        color = Color(0xFF2C1810).copy(alpha = 0.7f),
                        fontSize = 12.sp
                    )
                }
            }
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFF2C1810))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = vipEntry?.btnText ?: "立即开通",
                    color = Color(0xFFFFB88C),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

@Composable
@Preview
private fun ProfileScreenPreview() {
    // The preview forces the dark theme with dynamic colour turned off, using the screen's default
    // refreshKey and modifier.
    FullLiveToolTheme(darkTheme = true, dynamicColor = false) {
        ProfileScreen()
    }
}
