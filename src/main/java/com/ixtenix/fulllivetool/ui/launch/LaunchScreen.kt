/*
 * Shows a first-launch consent screen with the app name, a notice, and two links that open the
 * service agreement and privacy policy pages through CommonWebAct. The two buttons hand the choice
 * back through onStart and onScan. This screen does not record or persist the choice itself.
 */
package com.ixtenix.fulllivetool.ui.launch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.activity.CommonWebAct

/**
 * 首次启动页：展示用户协议与隐私政策。同意后正式使用（onStart），不同意则进入浏览模式（onScan）。
 */
@Composable
fun LaunchScreen(onStart: () -> Unit, onScan: () -> Unit) {
    // The context is captured during composition because the click lambdas below run outside it
    // and cannot read LocalContext.
    val context = LocalContext.current
    // All content is centred on both axes over a full-screen dark background.
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0B0B0C)).padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title and the notice heading come from string resources.
        Text(stringResource(R.string.app_name), color = Color.White, fontSize = 26.sp)
        Spacer(Modifier.height(24.dp))
        Text(stringResource(R.string.kind_tips), color = Color.White, fontSize = 18.sp)
        Spacer(Modifier.height(12.dp))
        Text(
            "欢迎使用！请您阅读并同意《用户服务协议》和《隐私政策》后开始使用；不同意也可以进入浏览模式。",
            color = Color(0xFFCCCCCC), fontSize = 14.sp
        )
        Row(Modifier.padding(vertical = 12.dp)) {
            // Each link label is wrapped in 《》 and opens its web page when tapped. The screen
            // stays where it is underneath.
            Text("《" + stringResource(R.string.agreement_user_service) + "》", color = Color(0xFF4DA3FF), fontSize = 14.sp,
                modifier = Modifier.clickable { CommonWebAct.openServicePage(context) })
            Text("《" + stringResource(R.string.agreement_privacy_policy) + "》", color = Color(0xFF4DA3FF), fontSize = 14.sp,
                modifier = Modifier.clickable { CommonWebAct.openPrivacyPage(context) })
        }
        Spacer(Modifier.height(24.dp))
        // The two buttons sit side by side, 16dp apart, with the same rounded shape.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The outlined disagree button leads to browse mode through onScan. The filled agree
            // button calls onStart.
            OutlinedButton(onClick = onScan, shape = RoundedCornerShape(22.dp), content = disagreeButtonText)
            Button(onClick = onStart, shape = RoundedCornerShape(22.dp), content = agreeButtonText)
        }
    }
}
