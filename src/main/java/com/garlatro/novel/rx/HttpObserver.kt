package com.garlatro.novel.rx

import com.garlatro.novel.exception.ApiException
import com.garlatro.novel.utils.LogUtil
import com.garlatro.novel.utils.ToastUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer of one request: each item goes to success. It keeps no state, so one instance may
 * subscribe to several requests. An error from the server shows its message.
 */
abstract class HttpObserver<T : Any> : Observer<T> {

    abstract fun success(result: T)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        success(t)
    }

    override fun onError(e: Throwable) {
        LogUtil.e("HttpObserver", "onError", e)
        if (e is ApiException && e.msg.isNotEmpty()) {
            ToastUtil.getInstance().showToast(e.msg)
        }
    }

    override fun onComplete() {
    }
}
