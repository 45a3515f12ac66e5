/*
 * Stand-in for rxlife-rxjava3's lifeOnMain (not served here): results move to the main thread, and
 * the stream ends without calling either callback once the lifecycle is destroyed or the view is
 * detached from its window.
 */
package com.rxjava.rxlife

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

fun <T : Any> Observable<T>.lifeOnMain(owner: LifecycleOwner): Observable<T> =
    observeOn(AndroidSchedulers.mainThread()).takeUntil(Observable.create<Unit> { emitter ->
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit)
        }
        owner.lifecycle.addObserver(observer)
        emitter.setCancellable { AndroidSchedulers.mainThread().scheduleDirect { owner.lifecycle.removeObserver(observer) } }
    }.subscribeOn(AndroidSchedulers.mainThread()))

fun <T : Any> Observable<T>.lifeOnMain(view: View): Observable<T> =
    observeOn(AndroidSchedulers.mainThread()).takeUntil(Observable.create<Unit> { emitter ->
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = emitter.onNext(Unit)
        }
        view.addOnAttachStateChangeListener(listener)
        emitter.setCancellable { view.removeOnAttachStateChangeListener(listener) }
    }.subscribeOn(AndroidSchedulers.mainThread()))
