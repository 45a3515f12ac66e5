/*
 * Shows a two-page login dialog. The page choice lives in remembered local state, and the back
 * arrow and buttons switch between pages. The main page offers WeChat QR login, or a visitor login
 * that opens VisitorLoginActivity and closes the dialog. The QR page creates a
 * WeChatScanLoginHelper tied to the current lifecycle owner and starts it in a DisposableEffect.
 * The helper's error, scanned, bitmap and loading values then decide what the QR box shows.
 */
package com.ixtenix.fulllivetool.ui.login

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ixtenix.fulllivetool.activity.VisitorLoginActivity
import com.ixtenix.fulllivetool.utils.WeChatScanLoginHelper

/**
 * 登录弹窗：首页选择微信扫码登录或游客登录；扫码页显示二维码、扫码状态或错误信息。
 */
@Composable
fun ShowLoginDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The page starts at Main each time the dialog enters composition, because remember does not
    // survive leaving it.
    var page by remember { mutableStateOf(LoginPage.Main) }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF1C1C1E))
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The back arrow appears only on the QR page. Going back to Main removes
                // ScanQrContent, which disposes its effect.
                if (page == LoginPage.ScanQr) IconButton(onClick = { page = LoginPage.Main }, content = backIcon)
                Text(
                    text = if (page == LoginPage.Main) "登录" else "微信扫码登录",
                    color = Color.White,
                    fontSize = 17.sp,
                    modifier = Modifier.weight(1f).padding(start = 8.dp)
                )
                // The close button is shown on both pages and dismisses the whole dialog.
                IconButton(onClick = onDismiss, content = closeIcon)
            }
            when (page) {
                LoginPage.Main -> {
                    val buttonColors = ButtonDefaults.buttonColors(containerColor = Color(0xFF34C759), contentColor = Color.White)
                    Button(onClick = { page = LoginPage.ScanQr }, colors = buttonColors, modifier = Modifier.fillMaxWidth().height(48.dp)) {
                        Text("微信扫码登录")
                    }
                    // The visitor screen is started before onDismiss, so the dialog closes as that
                    // activity opens.
                    Button(
                        onClick = {
                            context.startActivity(Intent(context, VisitorLoginActivity::class.java))
                            onDismiss()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2C2C2E), contentColor = Color.White),
                        modifier = Modifier.fillMaxWidth().height(48.dp)
                    ) {
                        Text("游客登录")
                    }
                }
                // onDismiss doubles as the login-success callback, so a completed scan closes the
                // dialog.
                LoginPage.ScanQr -> ScanQrContent(onLoginSuccess = onDismiss)
            }
        }
    }
}

@Composable
private fun ScanQrContent(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // One helper is remembered for each time this page enters composition. Leaving for Main and
    // coming back creates a new helper and a new session. The context and lifecycle owner are
    // those captured at creation.
    val helper = remember { WeChatScanLoginHelper(context, lifecycleOwner, onLoginSuccess) }
    // The QR session runs while this page is shown; leaving it stops the session.
    DisposableEffect(helper) {
        helper.start()
        // The returned value is the effect's dispose result. Its disposal runs when this page
        // leaves composition or the helper key changes.
        ScanLoginDisposable(helper)
    }
    // The box has a fixed 200dp size, so the layout does not jump between the spinner, the image
    // and the text states.
    Box(modifier = Modifier.size(200.dp), contentAlignment = Alignment.Center) {
        val bitmap = helper.qrBitmap
        val error = helper.errorMessage
        // The first true branch wins: an error, then the scanned notice, then the QR image, then
        // the spinner. When none applies, the box stays empty.
        when {
            error != null -> Text(error, color = Color(0xFFFF6B6B), fontSize = 14.sp, textAlign = TextAlign.Center)
            helper.isQrScanned -> Text("已扫码，请在微信中确认登录", color = Color.White, fontSize = 14.sp)
            bitmap != null -> Image(bitmap.asImageBitmap(), contentDescription = "登录二维码", modifier = Modifier.size(200.dp))
            helper.isLoading -> CircularProgressIndicator(color = Color(0xFF34C759))
        }
    }
    // The hint is shown under every state, including errors.
    Text("请使用微信扫描二维码登录", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
}
