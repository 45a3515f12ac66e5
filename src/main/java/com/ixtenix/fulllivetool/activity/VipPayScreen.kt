/*
 * Compose membership purchase screen. It fetches plans and benefits once, shows them in a
 * scrolling column, and hands the chosen plan to the caller's pay handler. Three remembered states
 * drive it: payInfo holds the response, selectedIndex the highlighted plan, and isPayLoading the
 * overlay. The request's success and error consumers are given these same holders. The callbacks
 * passed to onPayClick also set isPayLoading, so fetching and paying share one overlay.
 */
package com.ixtenix.fulllivetool.activity

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.base.ParamsString
import com.ixtenix.fulllivetool.bean.MealBean
import com.ixtenix.fulllivetool.bean.PayInfoBean
import com.rxjava.rxlife.lifeOnMain
import rxhttp.RxHttp

/**
 * 会员购买页：套餐列表（app/androidPayVip/mealInfo）、会员权益、协议链接和支付按钮。
 * onPayClick gets the selected meal plus the callbacks that show and hide the loading overlay.
 */
@Composable
fun VipPayScreen(
    onBack: () -> Unit,
    onPayClick: (MealBean, () -> Unit, () -> Unit) -> Unit
) {
    // The current activity is cast to ComponentActivity because the request's lifecycle binding,
    // the error consumer and the agreement links all take it.
    val context = LocalActivity.current as ComponentActivity
    val payInfo = remember { mutableStateOf<PayInfoBean?>(null) }
    // Index into mealList; it starts at 0, so the first plan is selected once the list arrives.
    val selectedIndex = remember { mutableIntStateOf(0) }
    // Starts true, so the overlay covers the screen from the first frame while the plan request is
    // in flight.
    val isPayLoading = remember { mutableStateOf(true) }
    val accent = Color(0xFFFFB88C)

    // Keyed on Unit, so the request runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        RxHttp.postJson("app/androidPayVip/mealInfo")
            .addAll(ParamsString("app/androidPayVip/mealInfo").param)
            .toObservableResponse(PayInfoBean::class.java)
            .lifeOnMain(context)
            .subscribe(
                VipPayScreenPayInfoConsumer(payInfo, selectedIndex, isPayLoading),
                VipPayScreenErrorConsumer(context, isPayLoading)
            )
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0B0B0C))) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = VipPayActivitySingletons.backIcon)
                Text("开通会员", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
            // Nothing is listed while payInfo or mealList is null. Tapping a card moves
            // selectedIndex, and the selected card gets a brighter background and an accent
            // border.
            payInfo.value?.mealList?.forEachIndexed { index, meal ->
                val selected = index == selectedIndex.intValue
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White.copy(alpha = if (selected) 0.14f else 0.06f))
                        .border(1.dp, if (selected) accent else Color.Transparent, RoundedCornerShape(14.dp))
                        .selectable(selected = selected) { selectedIndex.intValue = index }
                        .padding(16.dp)
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(meal.name ?: "", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                        // A label shows only when it is not blank. A missing name or intro renders
                        // as empty text, and a null price reads as just ¥.
                        if (!meal.label.isNullOrBlank()) Text(meal.label!!, color = accent, fontSize = 12.sp)
                    }
                    Text("¥${meal.price ?: ""}", color = accent, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(meal.intro ?: "", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                }
            }
            payInfo.value?.powerList?.forEach { power ->
                Column {
                    Text(power.title ?: "", color = Color.White, fontSize = 14.sp)
                    Text(power.intro ?: "", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Agreement titles come from string resources wrapped in 《》. Tapping one opens its
                // page through CommonWebAct with the activity.
                Text("《${context.getString(R.string.agreement_pay_vip)}》", color = accent, fontSize = 12.sp,
                    modifier = Modifier.clickable { CommonWebAct.openPayPage(context) })
                Text("《${context.getString(R.string.agreement_sub_vip)}》", color = accent, fontSize = 12.sp,
                    modifier = Modifier.clickable { CommonWebAct.openSubPage(context) })
            }
            Button(
                onClick = {
                    payInfo.value?.mealList?.getOrNull(selectedIndex.intValue)?.let { meal ->
                        onPayClick(meal, { isPayLoading.value = true }, { isPayLoading.value = false })
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color(0xFF2C1810)),
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) {
                Text("立即支付")
            }
        }
        // Declared last in the Box, so it draws above the whole column.
        AnimatedVisibility(visible = isPayLoading.value, content = VipPayActivitySingletons.loadingOverlay)
    }
}
