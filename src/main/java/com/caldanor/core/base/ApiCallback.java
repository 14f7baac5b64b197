package com.caldanor.core.base;

import com.caldanor.core.network.retrofit.exeception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Observer of one API call: a result reaches onSuccess, any failure reaches onError as an
 * ApiException whose msg can be shown to the user.
 */
public abstract class ApiCallback<T> implements Observer<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(ApiException e);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        String msg;
        if (e instanceof HttpException) {
            msg = "服务器异常(" + ((HttpException) e).code() + ")";
        } else if (e instanceof IOException) {
            msg = "网络连接失败，请稍后重试";
        } else {
            msg = "数据解析失败";
        }
        onError(new ApiException(e, msg));
    }

    @Override
    public void onComplete() {
    }
}
