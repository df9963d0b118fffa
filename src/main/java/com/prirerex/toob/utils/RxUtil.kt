package com.prirerex.toob.utils

import com.prirerex.toob.scheduler.SchedulerUtils
import io.reactivex.ObservableTransformer

object RxUtil {

    /**
     * Requests run on the io pool and deliver on the main thread.
     */
    @JvmStatic
    fun <T> rxObservableSchedulerHelper(): ObservableTransformer<T, T> = SchedulerUtils.ioToMain()
}
