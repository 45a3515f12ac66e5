/*
 * Application class plus top-level extension helpers used across the app. onCreate stores the
 * singleton and sets up Logger. It initializes the SDK only when the first-run flag is already
 * cleared; on a first run, that call is left to the launch page's start callback. The helpers
 * cover dp/px conversion, Sneaker message banners, error text building, activity launching with
 * extras, login and VIP checks backed by Preferences, drawable bounds, and null-or-default
 * fallbacks. The Activity, Fragment, ViewGroup and Context toast helpers all end in one of the
 * three String.toast overloads, which inflate the same custom layout.
 */
package com.ixtenix.fulllivetool

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcelable
import android.os.StrictMode
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.irozon.sneaker.Sneaker
import com.ixtenix.fulllivetool.utils.CommonUtil
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.utils.ScreenUtils
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import java.util.Objects

class MyApplication : Application() {

    companion object {
        /** 应用实例，给没有 Context 参数的工具方法用 */
        lateinit var instance: MyApplication
            /**
             * Assigned only in onCreate; reading it before that throws
             * UninitializedPropertyAccessException.
             */
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initLogger()
        // A builder with nothing enabled yields a policy with no detections or penalties,
        // replacing whatever VM policy was in place.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // On first run the SDK is not initialized here; LaunchScreen's start callback calls
        // CommonUtil.initSDK after the user confirms.
        if (Preferences.isFirstIn(this)) {
            return
        }
        CommonUtil.initSDK(this)
    }

    /**
     * 初始化日志配置。
     */
    private fun initLogger() {
        // Prints no stack frames and no thread info, and tags every line with the same fixed tag.
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(0)
            .methodOffset(7)
            .tag("tag")
            .build()
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            // Returns false for every priority and tag, so Logger output sent through this adapter
            // is never printed.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

}

/**
 * Float dp 值转 px。
 */
val Float.dp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    ).toInt()

/**Int dp 值转 px。*/
val Int.dp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

/**按 px 单位换算的像素值。*/
val Int.px: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_PX,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

/**Int dp 转 px。*/
fun Context.dpToPx(value: Int): Int = ScreenUtils.dp2px(this, value)

/**Float dp 转 px。*/
fun Context.dpToPx(value: Float): Int = ScreenUtils.dp2px(this, value)

/**Activity 扩展函数，显示 Sneaker 提示。*/
fun String.toast(context: Activity) {
    // The layout is inflated against the Sneaker view for layout params but not attached;
    // sneakCustom attaches it. The layout must contain a TextView with id content_tv, or
    // findViewById returns null and setting the text throws.
    val sneaker = Sneaker.with(context)
    val view = LayoutInflater.from(context).inflate(
        R.layout.custom_sneaker_layout, sneaker.view, false
    )
    val contentTv = view.findViewById<TextView>(R.id.content_tv)
    contentTv.text = this
    sneaker.sneakCustom(view)
}

/**Fragment 扩展函数，显示 Sneaker 提示。*/
fun String.toast(fragment: Fragment) {
    val sneaker = Sneaker.with(fragment)
    // requireActivity throws IllegalStateException if the fragment is not attached when the
    // message is shown.
    val view = LayoutInflater.from(fragment.requireActivity()).inflate(
        R.layout.custom_sneaker_layout, sneaker.view, false
    )
    val contentTv = view.findViewById<TextView>(R.id.content_tv)
    contentTv.text = this
    sneaker.sneakCustom(view)
}

/**ViewGroup 扩展函数，显示 Sneaker 提示。*/
fun String.toast(viewGroup: ViewGroup) {
    val sneaker = Sneaker.with(viewGroup)
    // Inflation uses the ViewGroup's own context, so the banner follows that view's theme.
    val view = LayoutInflater.from(viewGroup.context).inflate(
        R.layout.custom_sneaker_layout, sneaker.view, false
    )
    val contentTv = view.findViewById<TextView>(R.id.content_tv)
    contentTv.text = this
    sneaker.sneakCustom(view)
}

/**Activity 错误提示扩展函数。*/
fun Activity.toastError(preText: String, throwable: Throwable?) {
    "${preText}${throwable?.message.isEmptyOrElse(getString(R.string.error_unknown))}${
        getString(
            R.string.error_retry
        )
    }"
        .toast(this)
}

/**Fragment 错误提示扩展函数。*/
fun Fragment.toastError(preText: String, throwable: Throwable?) {
    // The text is preText, then the throwable's message, then the retry string. When the message
    // is null, blank or the literal "null", error_unknown takes its place. Example: a null
    // throwable with preText "Load failed: " gives "Load failed: " + error_unknown + error_retry.
    requireActivity().toastError(preText, throwable)
}

/**获取错误消息文本。*/
fun Context.getErrorMsg(preText: String, throwable: Throwable?) =
    "${preText}${throwable?.message.isEmptyOrElse(getString(R.string.error_unknown))}${
        getString(
            R.string.error_retry
        )
    }"

/**将对象转 JSON 字符串。*/
fun Any.toJson(): String = Gson().toJson(this)

/**Activity 显示 Toast。*/
fun Activity.toast(text: String) {
    // Resolves to String.toast(Activity) because the receiver is a String, so this does not
    // recurse into itself.
    text.toast(this)
}

/**Fragment 显示 Toast。*/
fun Fragment.toast(text: String) {
    text.toast(this)
}

/**ViewGroup 显示 Toast。*/
fun ViewGroup.toast(text: String) {
    text.toast(this)
}

/**Context 显示 Toast，仅 Activity 可用。*/
fun Context.toast(text: String) {
    // Application or service contexts fall through silently, and no message is shown.
    if (this is Activity) {
        this.toast(text)
    }
}

/**打开目标 Activity。*/
fun Context.openAct(cls: Class<*>) {
    val intent = Intent(this, cls)
    // NEW_TASK lets this be called from a non-activity context such as the application context; it
    // applies to activity callers as well.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

/**打开目标 Activity。*/
fun Fragment.openAct(cls: Class<*>) {
    // Does nothing when the fragment is detached and activity is null.
    activity?.openAct(cls)
}

/**从 Intent 取出数据，API 33 及以上走新 Parcelable 方法，API 33 以下走旧方法。*/
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Activity.getIntentData(key: String, cls: Class<T>): T? {
    // From API 33 the typed overload checks the class. Below that, the cast to T is unchecked
    // because T is erased, so a wrong-typed extra is not caught here.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent?.getParcelableExtra(key, cls)
    } else {
        intent?.getParcelableExtra<Parcelable>(key) as T?
    }
}

/**打开 Activity 并传递字符串数据。*/
fun Context.openActWithStr(cls: Class<*>, extraKey: String, extraValue: String) {
    val intent = Intent(this, cls)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // Same NEW_TASK rule as openAct, so application contexts can call it.
    intent.putExtra(extraKey, extraValue)
    startActivity(intent)
}

/**打开 Activity 并传递 Parcelable 数据。*/
fun Context.openActWithData(cls: Class<*>, extraKey: String, extraValue: Parcelable) {
    val intent = Intent(this, cls)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // The Parcelable is written into the Intent, and the receiver reads it back with getIntentData
    // using the same key.
    intent.putExtra(extraKey, extraValue)
    startActivity(intent)
}

/**是否为会员。*/
fun Context.isVip() = Preferences.getUserLevel(this) > 0

/**是否已登录。*/
fun Context.isLogin() = Preferences.isLogin(this)

/**是否已登录。*/
fun Fragment.isLogin() = activity?.isLogin() ?: false

/**是否为会员。*/
fun Fragment.isVip() = activity?.isVip() ?: false

/**对象转 JSON 字符串。*/
val Objects.toJson: String
    get() = Gson().toJson(this)

/**根据资源 ID 获取 Drawable。*/
fun Context.getDrawableByRes(res: Int) =
    ContextCompat.getDrawable(this, res)?.let { it.setBounds(0, 0, it.minimumWidth, it.minimumHeight);it }

/**根据资源 ID 和尺寸获取 Drawable。*/
fun Context.getDrawableByRes(res: Int, width: Int, height: Int) =
    ContextCompat.getDrawable(this, res)?.let { it.setBounds(0, 0, width, height);it }

/**设置 TextView 左侧 Drawable。*/
fun TextView.setLeftDrawable(drawable: Drawable?) {
    // setCompoundDrawables draws with the drawable's existing bounds, which is why
    // getDrawableByRes sets bounds before returning. Any top, right or bottom drawable is cleared.
    setCompoundDrawables(drawable, null, null, null)
}

/**设置 TextView 顶部 Drawable。*/
fun TextView.setTopDrawable(res: Int) {
    // Uses the single-argument getDrawableByRes, so the icon is sized to its minimum width and
    // height.
    setCompoundDrawables(null, context.getDrawableByRes(res), null, null)
}

/**若字符串为空则返回默认值。*/
fun String?.isEmptyOrElse(other: String) =
    if (this.isNullOrBlank()) other else if (this == "null") other else this

/**若数字为 null 或小于等于 0 则返回默认值。*/
fun Int?.isNullZeroOrElse(other: Int) = if (this != null && this > 0) this else other

/**数字是否为 null 或不大于 0。*/
fun Int?.isNullOrZero() = this == null || this <= 0

/**若浮点数为 null 或小于等于 0 则返回默认值。*/
fun Float?.isNullZeroOrElse(other: Float) = if (this != null && this > 0) this else other

/**若长整型为 null 或小于等于 0 则返回默认值。*/
fun Long?.isNullZeroOrElse(other: Long) = if (this != null && this > 0) this else other

/**设置 TextView 右侧 Drawable。*/
fun TextView.setRightDrawable(drawable: Drawable?) {
    // Clears the left, top and bottom drawables at the same time.
    setCompoundDrawables(null, null, drawable, null)
}

/**设置 TextView 左侧和右侧 Drawable。*/
fun TextView.setLeftRightDrawable(drawableLeft: Drawable?, drawableRight: Drawable?) {
    // Clears the top and bottom drawables; either side may be null to leave it empty.
    setCompoundDrawables(drawableLeft, null, drawableRight, null)
}
