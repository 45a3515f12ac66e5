/*
 * Wraps RxHttp JSON POST requests into callback-style helpers that return nothing. Each helper
 * builds a request from a ParamsString, converts the response with a parser chosen by the method
 * family, and subscribes with a success lambda and a failure lambda. There are four families:
 * postBean gives one T, postString gives raw text, postList gives List<T>, and postWrapList gives
 * ListBean<T>. In each family, one overload takes a url plus a params builder lambda, and another
 * takes a ready ParamsString. Overloads that take an activity, a LifecycleOwner or a View add
 * lifeOnMain, so callbacks run on the main thread and the request is disposed with that scope.
 */
package com.ixtenix.fulllivetool.base

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.ixtenix.fulllivetool.bean.ListBean
import com.rxjava.rxlife.lifeOnMain
import rxhttp.RxHttp

/**
 * Overloads are told apart by the type of the first argument. A String means url plus a builder
 * lambda, and a ParamsString means prebuilt parameters. A FragmentActivity, LifecycleOwner or View
 * means a lifecycle-bound variant. None of the methods returns the Disposable from subscribe, so
 * callers cannot cancel these requests themselves. Only the lifeOnMain variants end early, and
 * they do so when their scope ends.
 */
object RxHttpHelper {

    /**
     * 获取JavaBean，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * */
    inline fun <reified T : Any> postBean(
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // The builder is created with the same url that is posted, so the params lambda runs
        // against a fresh instance for every call.
        val ps = ParamsString(url)
        // This must run before addAll below, because addAll reads ps.param when the request is
        // built. Anything the lambda adds later would not be sent. With the default empty lambda,
        // only what ParamsString(url) itself puts into param is sent.
        ps.params()
        // The request goes to the url argument, not ps.url. Changes the lambda makes to ps.url
        // therefore do not move the request here, although they would in the ParamsString
        // overloads. With no lifeOnMain, this chain adds no thread switch of its own, and the
        // callbacks run wherever the parsed Observable emits. The default failCallback drops
        // errors silently, but passing it still gives RxJava an error consumer.
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * T is reified so that T::class.java can pick the parser type at the call site. The callbacks
     * are noinline because they are captured inside the subscribe lambdas.
     */
    inline fun <reified T : Any> postBean(
        activity: FragmentActivity,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        val ps = ParamsString(url)
        ps.params()
        // lifeOnMain observes on the main thread and disposes the subscription when the activity's
        // lifecycle is destroyed. After that, neither callback runs.
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }


    /**
     * A FragmentActivity argument picks the more specific overload above, so in practice this one
     * serves fragments and other LifecycleOwners. The body is the same.
     */
    inline fun <reified T : Any> postBean(
        activity: LifecycleOwner,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        val ps = ParamsString(url)
        ps.params()
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postBean(
        view: View,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        val ps = ParamsString(url)
        ps.params()
        // For a View, RxLife ends the subscription when the view is detached from its window. A
        // request still in flight when the view leaves the screen therefore never reaches either
        // callback.
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .lifeOnMain(view)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 上述方法的传入构造好的ParamsString进行调用的版本
     * */
    inline fun <reified T : Any> postBean(
        ps: ParamsString,
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // Both url and parameters come from the prebuilt ps. The caller must finish filling it
        // before this call, because it is read only here, at build time.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取JavaBean，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * 自动在页面销毁时取消请求，解决内存泄漏问题
     * */
    inline fun <reified T : Any> postBean(
        activity: FragmentActivity,
        ps: ParamsString,
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // This is the same chain as the url-based FragmentActivity overload, with url and param
        // taken from ps.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postBean(
        view: View,
        ps: ParamsString,
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // The callbacks run on the main thread until the view detaches, as in the url-based View
        // overload.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .lifeOnMain(view)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 同步请求
     * 获取JavaBean，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * */
    inline fun <reified T : Any> postBeanSync(
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // The builder flow is the same as the first postBean. The only change is the syncRequest()
        // step between parsing and subscribing.
        val ps = ParamsString(url)
        ps.params()
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .syncRequest()
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 同步请求
     * 上述方法的传入构造好的ParamsString进行调用的版本
     * */
    inline fun <reified T : Any> postBeanSync(
        ps: ParamsString,
        noinline successCallback: (T.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // This is the prebuilt-ParamsString version of postBeanSync, with url and param read from
        // ps.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponse(T::class.java)
            .syncRequest()
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取String，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * */
    fun postString(
        url: String,
        params: (ParamsString.() -> Unit) = {},
        successCallback: (String.() -> Unit),
        failCallback: (Throwable) -> Unit = {}
    ) {
        // The method is not inline because no reified type is needed. The response string goes
        // straight to successCallback as its receiver, so `this` inside the lambda is the text.
        val ps = ParamsString(url)
        ps.params()
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponseString()
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * There is no separate FragmentActivity overload for strings. An activity is passed here as a
     * LifecycleOwner and gets the same main-thread delivery and disposal.
     */
    fun postString(
        activity: LifecycleOwner,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        successCallback: (String.() -> Unit),
        failCallback: (Throwable) -> Unit = {}
    ) {
        val ps = ParamsString(url)
        ps.params()
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponseString()
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    fun postString(
        view: View,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        successCallback: (String.() -> Unit),
        failCallback: (Throwable) -> Unit = {}
    ) {
        // The params lambda runs before addAll here too, and the url argument, not ps.url, is the
        // target.
        val ps = ParamsString(url)
        ps.params()
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponseString()
            .lifeOnMain(view)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取String，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * */
    fun postString(
        ps: ParamsString,
        successCallback: (String.() -> Unit),
        failCallback: (Throwable) -> Unit = {}
    ) {
        // This overload has no lifecycle binding, so callbacks run on the emitting thread, and the
        // request runs to completion even after the caller is gone.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponseString()
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取String，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * 自动在页面销毁时取消请求，解决内存泄漏问题
     * */
    fun postString(
        activity: LifecycleOwner,
        ps: ParamsString,
        successCallback: (String.() -> Unit),
        failCallback: (Throwable) -> Unit = {}
    ) {
        // Disposal follows the owner's lifecycle, so a destroyed screen gets no success or failure
        // callback.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponseString()
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    fun postString(
        view: View,
        ps: ParamsString,
        successCallback: (String.() -> Unit),
        failCallback: (Throwable) -> Unit = {}
    ) {
        // This is the View-scoped string variant, with delivery on the main thread until the view
        // detaches.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponseString()
            .lifeOnMain(view)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取JavaBean集合，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * */
    inline fun <reified T : Any> postList(
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (List<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // toObservableResponseList is given only the element class T. Because of that, the parser
        // is told T rather than List<T>, and the receiver in successCallback is the list itself.
        // For example, postList<User>(url) { size } reads the number of parsed users.
        val ps = ParamsString(url)
        ps.params()
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponseList(T::class.java)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postList(
        activity: FragmentActivity,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (List<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        val ps = ParamsString(url)
        ps.params()
        // This is the same builder order as the other url overloads, with lifeOnMain added after
        // parsing so that only delivery is bound to the activity.
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponseList(T::class.java)
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postList(
        view: View,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (List<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        val ps = ParamsString(url)
        ps.params()
        // The View-scoped list request is disposed when the view detaches.
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableResponseList(T::class.java)
            .lifeOnMain(view)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取JavaBean集合，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * */
    inline fun <reified T : Any> postList(
        ps: ParamsString,
        noinline successCallback: (List<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // The prebuilt ps supplies both url and param. T must be reified here too, because the
        // parser needs T::class.java.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponseList(T::class.java)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postList(
        activity: FragmentActivity,
        ps: ParamsString,
        noinline successCallback: (List<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // The list arrives on the main thread while the activity's lifecycle is alive.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponseList(T::class.java)
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postList(
        view: View,
        ps: ParamsString,
        noinline successCallback: (List<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // This is the View-bound list variant taking a prebuilt ParamsString.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableResponseList(T::class.java)
            .lifeOnMain(view)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取ListBean封装的JavaBean集合，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * */
    inline fun <reified T : Any> postWrapList(
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (ListBean<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // Unlike postList, the result is delivered as the ListBean<T> wrapper built by
        // toObservableListBean, and not as a bare list. Fields that ListBean carries beside the
        // items reach the success lambda through its receiver.
        val ps = ParamsString(url)
        ps.params()
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableListBean(T::class.java)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postWrapList(
        activity: FragmentActivity,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (ListBean<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        val ps = ParamsString(url)
        ps.params()
        // The params lambda has already filled ps before addAll copies its param into the request,
        // and the activity then bounds delivery.
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableListBean(T::class.java)
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postWrapList(
        view: View,
        url: String,
        params: (ParamsString.() -> Unit) = {},
        noinline successCallback: (ListBean<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        val ps = ParamsString(url)
        ps.params()
        // The View scope decides when the wrapped-list subscription is disposed.
        RxHttp.postJson(url)
            .addAll(ps.param)
            .toObservableListBean(T::class.java)
            .lifeOnMain(view)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取ListBean封装的JavaBean集合，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * */
    inline fun <reified T : Any> postWrapList(
        ps: ParamsString,
        noinline successCallback: (ListBean<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // Nothing here ties the request to a lifecycle, so the success lambda may run after the
        // caller's screen is gone.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableListBean(T::class.java)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    /**
     * 获取ListBean封装的JavaBean集合，自定义构造请求参数，自定义成功回调参数，自定义失败回调参数
     * 自动在页面销毁时取消请求，解决内存泄漏问题
     * */
    inline fun <reified T : Any> postWrapList(
        activity: FragmentActivity,
        ps: ParamsString,
        noinline successCallback: (ListBean<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // The wrapped list is delivered on the main thread and disposed with the activity's
        // lifecycle.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableListBean(T::class.java)
            .lifeOnMain(activity)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

    inline fun <reified T : Any> postWrapList(
        view: View,
        ps: ParamsString,
        noinline successCallback: (ListBean<T>.() -> Unit),
        noinline failCallback: (Throwable) -> Unit = {}
    ) {
        // This is the last View-scoped variant, where detaching the view ends the subscription
        // before either callback can run.
        RxHttp.postJson(ps.url)
            .addAll(ps.param)
            .toObservableListBean(T::class.java)
            .lifeOnMain(view)
            .subscribe({ successCallback(it) }, { failCallback(it) })
    }

}
