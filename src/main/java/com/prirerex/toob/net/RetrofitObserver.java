/*
 * Base RxJava observer that ties a request to a BaseActivity or BaseFragment held weakly and sorts
 * each emitted value by response code. onSubscribe registers the Disposable with that screen.
 * onNext sends code 200 to onSuccess, 40001 to a forced re-login and any other code to
 * onServiceError, while values that are not a BaseResponse go to onOtherSuccess. Completion and
 * errors both dismiss the screen's loading indicator, and errors then flow on to onNetError.
 */
package com.prirerex.toob.net;

import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.prirerex.toob.base.AppManager;
import com.prirerex.toob.base.BaseActivity;
import com.prirerex.toob.base.BaseFragment;
import com.prirerex.toob.net.exception.ExceptionHandle;
import com.prirerex.toob.ui.activity.login.LoginActivity;
import com.prirerex.toob.utils.MMKVUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class RetrofitObserver<T> implements Observer<T> {

    /**
     * Only one of the two references is set, depending on the constructor, and each callback
     * checks activityRef first. Weak references let the screen be collected while a request is in
     * flight.
     */
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<BaseFragment> fragmentRef;


    public RetrofitObserver(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public RetrofitObserver(BaseFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (activityRef != null) {
            activityRef.get().addSubscribe(d);
        } else if (fragmentRef != null) {
            fragmentRef.get().addSubscribe(d);
        }
    }

    @Override
    public void onComplete() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().dismissLoading();
        } else if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().dismissLoading();
        }
    }

    protected void onOtherSuccess(T data) {

    }

    @Override
    public void onNext(T result) {
        try {
            // Values that are not a BaseResponse skip code routing entirely and go to
            // onOtherSuccess, which is empty by default.
            if (result instanceof BaseResponse) {
                if (200 == ((BaseResponse) result).getCode()) {
                    onSuccess(result);
                } else if (40001 == (((BaseResponse) result).getCode())) {
                    // session expired: clear login data and go back to login
                    goLogin();
                } else {
                    onServiceError(result);
                }
            } else {
                onOtherSuccess(result);
            }
        } catch (Exception ex) {
            // An exception thrown by onSuccess or onServiceError lands here and is treated like a
            // network error, so the loading indicator is still dismissed.
            onError(ex);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().dismissLoading();
        } else if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().dismissLoading();
        }
        onNetError(e);
    }

    /**
     * Clears the stored user id, token and user info and closes every activity. It then opens
     * login from the application context, which outlives the bound screen.
     */
    private void goLogin() {
        if (activityRef != null) {
            MMKVUtil.INSTANCE.removeKey("SP_KEY_USER_ID");
            MMKVUtil.INSTANCE.removeKey("SP_KEY_TOKEN");
            MMKVUtil.INSTANCE.removeKey("SP_KEY_USER_INFO");
            AppManager.finishAllActivity();
            Utils.getApp().startActivity(new Intent(Utils.getApp(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (fragmentRef != null) {
            MMKVUtil.INSTANCE.removeKey("SP_KEY_USER_ID");
            MMKVUtil.INSTANCE.removeKey("SP_KEY_TOKEN");
            MMKVUtil.INSTANCE.removeKey("SP_KEY_USER_INFO");
            AppManager.finishAllActivity();
            Utils.getApp().startActivity(new Intent(Utils.getApp(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Empty by default, so a failing code is silently ignored unless a subclass overrides it.
     */
    protected void onServiceError(T result) {

    }

    protected void onNetError(Throwable e) {
        LogUtils.e(e);
        if (activityRef != null && activityRef.get() != null) {
            // The error is always logged but handed to ExceptionHandle only while the bound screen
            // is still alive.
            ExceptionHandle.Companion.handleException(e);
        } else if (fragmentRef != null && fragmentRef.get() != null) {
            ExceptionHandle.Companion.handleException(e);
        }
    }


    protected abstract void onSuccess(T response);


}
