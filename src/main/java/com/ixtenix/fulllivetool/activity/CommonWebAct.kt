/*
 * Displays a titled web page in a WebView; openWebActivity and the launcher helpers in the
 * companion pass the title, the URL and one optional query pair as intent extras. onCreate reads
 * the extras, routes back presses through the page history, turns on JavaScript and DOM storage,
 * and loads the URL with headers that depend on Preferences. It also installs clients that track
 * load progress and answer file-input requests. A file request stores the WebView's callback in a
 * field and opens the photo picker through choosePhoto. The picker result goes back through that
 * stored callback, and then the field is cleared.
 */
package com.ixtenix.fulllivetool.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.addCallback
import com.ixtenix.fulllivetool.R
import com.ixtenix.fulllivetool.base.BaseConfig
import com.ixtenix.fulllivetool.base.BindActivity
import com.ixtenix.fulllivetool.databinding.ActivityCommonWebBinding
import com.ixtenix.fulllivetool.toast
import com.ixtenix.fulllivetool.utils.PickPhotoUtils
import com.ixtenix.fulllivetool.utils.Preferences
import com.ixtenix.fulllivetool.utils.StringUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.orhanobut.logger.Logger
import java.io.File

class CommonWebAct : BindActivity<ActivityCommonWebBinding>() {


    /**
     * Pending reply for the file chooser the page has open. onShowFileChooser sets it, and it is
     * reset to null after one delivery, so the WebView receives a single answer per request.
     */
    private var valueArrayCallback: ValueCallback<Array<Uri>>? = null

    private var filePathCallback: ValueCallback<Uri>? = null

    //点了几下
    private var tapCount = 0

    override fun getViewBinding() = ActivityCommonWebBinding.inflate(layoutInflater)

    private var title = ""
    private var url = ""
    private var extraKey = ""
    private var extraValue = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(PARAMS_TITLE) ?: ""
        url = intent.getStringExtra(PARAMS_URL) ?: ""
        extraKey = intent.getStringExtra(PARAMS_EXTRA_KEY) ?: ""
        extraValue = intent.getStringExtra(PARAMS_EXTRA_VALUE) ?: ""

        // A back press first steps back through the WebView's history and closes the activity only
        // when there is no earlier page.
        onBackPressedDispatcher.addCallback(this) {
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                finish()
            }
        }

        binding.titleTv.text = title
        // tapCount > 3 means the fourth tap shows the version and channel info, and the count then
        // starts over from zero.
        binding.titleTv.setOnClickListener {
            tapCount++
            if (tapCount > 3) {
                tapCount = 0
                this.toast("当前版本：" + StringUtils.getVersionName(this) + "--->" + Preferences.getAppChannel(this) + "----->" + StringUtils.getChannelName(this))
            }
        }
        binding.backIv.setOnClickListener {
            finish()
        }

        // Both title and url must be non-empty. Otherwise no settings, clients or load are applied
        // and only a toast is shown, so a launch with an empty title leaves a blank page.
        if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(url)) {

            val ws: WebSettings = binding.webView.getSettings()
            //支持js
            ws.javaScriptEnabled = true
            ws.javaScriptCanOpenWindowsAutomatically = true
            //其他设置
            ws.blockNetworkImage = false
            ws.domStorageEnabled = true
            ws.useWideViewPort = true
            ws.blockNetworkImage = false
            ws.loadsImagesAutomatically = true


            // Builds the optional query string. It is empty when either extra is blank; otherwise
            // it is "?" followed by the pair as formatted by StringUtils.getWebParamsStr. For
            // example, openFunctionDes passes the key "alias" with the value "barrierFree".
            var extras =
                if (extraKey.isNullOrBlank() || extraValue.isNullOrBlank()) ""
                else "?" + StringUtils.getWebParamsStr(hashMapOf(extraKey to extraValue))
            Logger.t("frag").i("commonWeb----url----->$url$extras")

            val extraHeaders = if (!Preferences.isFirstIn(this)) { //非首次打开页面需要加上请求头
                StringUtils.getRequestHeaderMap(this)
            } else {
                emptyMap()
            }

            if (url.startsWith("http"))
                binding.webView.loadUrl("$url$extras", extraHeaders)
            else
                binding.webView.loadUrl("http://$url$extras", extraHeaders)

            binding.webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url.toString()
                    if (url.startsWith("share://")) {
                        val wordArray = url.split("//")
                        if (wordArray.isNotEmpty()) {
                            val size = wordArray.size
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView, url: String) {
                }
            }

            binding.webView.webChromeClient = object : WebChromeClient() {

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // At 100 the bar is hidden; any lower value only moves it forward.
                    if (newProgress == 100) {
                        binding.progressHorizontal.visibility = View.GONE
                    } else {
                        binding.progressHorizontal.progress = newProgress
                    }

                }

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    Logger.t("frag").i("openFileChooser")
                    // Keeps the callback for choosePhoto's listener. Returning true tells the
                    // WebView that the app will answer the request itself.
                    valueArrayCallback = filePathCallback
                    choosePhoto()
                    return true
                }

            }
        } else
            this@CommonWebAct.toast("url与标题不可为空！")
    }

    private fun choosePhoto() {
        // Each outcome (a picked file, a blank path or a cancel) calls onReceiveValue on whichever
        // callbacks are stored and then clears both, so the page is not left waiting on a request.
        PickPhotoUtils.pickFeedbackPhoto(this, object : OnResultCallbackListener<LocalMedia> {

            override fun onResult(result: ArrayList<LocalMedia>) {
                // Only the first selected item is used. A null or blank path is answered with
                // null, which the WebView treats as a cancelled selection.
                PickPhotoUtils.getPickPhotoPath(result.firstOrNull()).let {
                    if (!it.isNullOrBlank()) {
                        filePathCallback?.onReceiveValue(Uri.fromFile(File(it)))
                        valueArrayCallback?.onReceiveValue(arrayOf(Uri.fromFile(File(it))))
                        valueArrayCallback = null
                        filePathCallback = null
                    } else {
                        filePathCallback?.onReceiveValue(null)
                        valueArrayCallback?.onReceiveValue(null)
                        valueArrayCallback = null
                        filePathCallback = null
                    }
                }
            }

            override fun onCancel() {
                filePathCallback?.onReceiveValue(null)
                valueArrayCallback?.onReceiveValue(null)
                valueArrayCallback = null
                filePathCallback = null
            }

        })
    }


    companion object {

        /**
         * Keys of the intent extras that onCreate reads.
         */
        private const val PARAMS_TITLE = "title"
        private const val PARAMS_URL = "url"
        private const val PARAMS_EXTRA_KEY = "extra_key"
        private const val PARAMS_EXTRA_VALUE = "extra_value"

        /**
         * A blank url stops here with a toast, and no activity is started. FLAG_ACTIVITY_NEW_TASK
         * lets callers pass a non-activity Context.
         */
        fun openWebActivity(context: Context, title: String? = "", url: String?, extraKey: String = "", extraValue: String = "") {
            if (!url.isNullOrBlank()) {
                val intent = Intent(context, CommonWebAct::class.java)
                intent.putExtra(PARAMS_TITLE, title)
                intent.putExtra(PARAMS_URL, url)
                intent.putExtra(PARAMS_EXTRA_KEY, extraKey)
                intent.putExtra(PARAMS_EXTRA_VALUE, extraValue)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                Toast.makeText(context, "跳转链接为空！", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * 跳转隐私政策页面
         */
        fun openPrivacyPage(context: Context) {
            // The four agreement launchers share AGREEMENT_URL and differ only in the title
            // resource and the type value they append to the query.
            openWebActivity(context, context.getString(R.string.agreement_privacy_policy), "${BaseConfig.AGREEMENT_URL}?type=2")
        }

        /**
         *  跳转用户服务协议页面
         */
        fun openServicePage(context: Context) {
            openWebActivity(context, context.getString(R.string.agreement_user_service), "${BaseConfig.AGREEMENT_URL}?type=1")
        }

        /**
         *  跳转VIP充值协议页面
         */
        fun openPayPage(context: Context) {
            openWebActivity(context, context.getString(R.string.agreement_pay_vip), "${BaseConfig.AGREEMENT_URL}?type=3")
        }

        /**
         *  跳转VIP续费协议页面
         */
        fun openSubPage(context: Context) {
            openWebActivity(context, context.getString(R.string.agreement_sub_vip), "${BaseConfig.AGREEMENT_URL}?type=4")
        }

        /**
         *  跳转关于我们页面
         */
        fun openAboutUs(context: Context) {
            openWebActivity(context, context.getString(R.string.agreement_about_us), BaseConfig.ABOUT_US_URL)
        }

        /**
         *  跳转帮助页面
         */
        fun openHelp(context: Context) {
            openWebActivity(context, context.getString(R.string.use_help), BaseConfig.HELP_URL)
        }

        /**
         *  跳转无障碍服务帮助页面
         */
        fun openAccessibilityHelp(context: Context) {
            openFunctionDes(context, "barrierFree")
        }

        /**
         *  跳转功能介绍页面
         */
        fun openFunctionDes(context: Context, alias: String) {
            // The alias goes in as a separate extra pair, and onCreate appends it as the alias
            // query parameter when it loads the page.
            openWebActivity(context, "功能说明", BaseConfig.Function_DES_URL, "alias", alias)
        }

        /**
         *  跳转意见反馈页面
         */
        fun openFeedback(context: Context, title: String? = "") {
            // A null or blank title falls back to the feedback title resource, because onCreate
            // refuses to load a page with an empty title.
            openWebActivity(context, if (title.isNullOrBlank()) context.getString(R.string.agreement_feedback) else title, BaseConfig.FEEDBACK_URL)
        }

        /**
         *  跳转素材举报页面
         */
        fun reportMaterial(context: Context, resType: String, resId: String) {
            // resType and resId are inserted into the query string exactly as given, with no
            // encoding.
            openWebActivity(context, "素材举报", "${BaseConfig.REPORT_MATERIAL}?resType=$resType&resId=$resId")
        }
    }
}
