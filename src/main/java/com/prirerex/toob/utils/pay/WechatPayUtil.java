package com.prirerex.toob.utils.pay;

import android.content.Context;

import com.prirerex.toob.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * One WeChat API object for the app, registered with the app id; pay requests go through it and
 * WXPayEntryActivity hands the results to it.
 */
public class WechatPayUtil {

    private static WechatPayUtil instance;

    private final IWXAPI api;

    private WechatPayUtil(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Constants.WX_APP_ID);
        api.registerApp(Constants.WX_APP_ID);
    }

    public static synchronized WechatPayUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WechatPayUtil(context);
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }
}
