package com.garlatro.novel.rx.transformer

import android.app.Activity
import com.garlatro.novel.dialog.LoadingDialog
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Shows a loading dialog over the activity from subscription until the request ends or is
 * disposed. Compose it after the main-thread switch, from the main thread.
 */
class ProgressTransformer<T>(private val activity: Activity) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        val dialog = LoadingDialog(activity)
        return upstream
            .doOnSubscribe { dialog.show() }
            .doFinally { dialog.dismiss() }
    }
}
