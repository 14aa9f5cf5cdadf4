/*
 * Unwraps BaseResponse envelopes in RxJava chains. transformer flat-maps each response through
 * flatMap, which emits the payload on success and an error otherwise, then applies
 * SchedulerTransformer for threading. transformerOriginal does the same for plain values, wrapping
 * each value in a one-item Observable before the same scheduling step. Both flatMap functions
 * build a fresh Observable for every upstream item, so each item yields at most one value.
 */
package com.gt.doubledisplay.http.rxjava.observable

import android.text.TextUtils

import com.garlatro.novel.exception.ApiException
import com.garlatro.novel.net.BaseResponse
import com.garlatro.novel.rx.SchedulerTransformer

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.functions.Function

import java.text.ParseException

/**
 * http 请求需要的一个统一线程控制转换器和 统一错误处理，统一数据格式处理
 *
 * */
object NetTransformer {

    /**
     * 用于统一处理错误信息，当数据，和流转换为baseResponse时，用此转换器进行统一线程控制
     *
     * */
    fun <T> transformer(): ObservableTransformer<BaseResponse<T>, T> {
        // The scheduling step is applied after the unwrapping, to the flattened stream of
        // payloads.
        return ObservableTransformer { upstream ->
            upstream.flatMap(flatMap<T>())
                .compose(SchedulerTransformer.transformer())
        }
    }

    /**
     * 用于统一处理错误信息，当数据，和流转换为baseResponse时，用此转换器进行统一错误处理
     *
     * */
    fun <T> flatMap(): Function<BaseResponse<T>, ObservableSource<T>> {
        return Function { it ->
            object : Observable<T>() {
                override fun subscribeActual(observer: Observer<in T>) {
                    // A code of -1 marks a JSON parse failure. It is checked before isSuccess, so
                    // it becomes a ParseException with error offset -1 rather than an
                    // ApiException.
                    if (it.code == -1) {
                        // Json解析异常
                        observer.onError(ParseException("json数据解析异常", -1))
                    } else {
                        if (it.isSuccess()) {
                            // A successful response with null data emits nothing but still
                            // completes, so subscribers see an empty stream.
                            it.data?.let { data -> observer.onNext(data) }
                            observer.onComplete()
                        } else {
                            // The error carries the response code, and msg falls back to an empty
                            // string when it is null or empty.
                            observer.onError(
                                ApiException(
                                    it.code,
                                    if (!TextUtils.isEmpty(it.msg)) it.msg else ""
                                )
                            )
                        }
                    }
                }
            }
        }
    }





    // 用于不需要baseResponse的情况

    /**
     * 用于不需要baseResponse的情况，用此转换器进行统一线程控制
     *
     * */
    fun <T : Any> transformerOriginal(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.flatMap(flatMapOriginal<T>())
                .compose(SchedulerTransformer.transformer())
        }
    }


    /**
     * 用于不需要baseResponse的情况，直接发射原始数据
     *
     * */
    fun <T : Any> flatMapOriginal(): Function<T, ObservableSource<T>> {
        return Function{
            object : Observable<T>() {
                override fun subscribeActual(observer: Observer<in T>) {
                    // Emits the upstream value exactly once and then completes. The T : Any bound
                    // keeps that value non-null.
                    observer.onNext(it)
                    observer.onComplete()
                }
            }
        }
    }
}
