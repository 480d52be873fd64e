package com.raldevo.network

import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

/** Runs a Retrofit Observable off the main thread and hands the result to the callback on it. */
object ApiRequestHelper {

    @JvmStatic
    fun execute(
        classNameTag: String,
        disposable: CompositeDisposable,
        observable: Observable<ResponseBody>,
        callback: ApiCallback
    ) {
        disposable.add(
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { callback.onSuccess(it) },
                    { Log.e(classNameTag, "request failed", it); callback.onError(it) },
                    { callback.onComplete() })
        )
    }
}
