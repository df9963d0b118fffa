package com.prirerex.toob

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.kingja.loadsir.core.LoadSir
import com.prirerex.toob.net.loadCallBack.EmptyCallback
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.tencent.mmkv.MMKV

/**
 * Sets up storage (MMKV), blankj utils (toasts, logs) and the LoadSir pages (loading, empty,
 * error; loading first) before any screen starts.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        Utils.init(this)
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(EmptyCallback())
            .addCallback(ErrorCallback())
            .setDefaultCallback(LoadingCallback::class.java)
            .commit()
    }
}
