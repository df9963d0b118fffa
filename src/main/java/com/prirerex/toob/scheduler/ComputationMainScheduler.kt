/*
 * Pairs work on the computation pool with delivery on the Android main thread.
 */
package com.prirerex.toob.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ComputationMainScheduler<T> private constructor() : BaseScheduler<T>(
        Schedulers.computation(), AndroidSchedulers.mainThread())
