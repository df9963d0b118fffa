/*
 * Starts each subscription on a new thread and delivers results on the Android main thread.
 */
package com.prirerex.toob.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewThreadMainScheduler<T> private constructor() : BaseScheduler<T>(
        Schedulers.newThread(), AndroidSchedulers.mainThread())
