/*
 * Runs the subscription on the trampoline scheduler, which queues it on the subscribing thread,
 * and delivers results on the main thread.
 */
package com.prirerex.toob.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TrampolineMainScheduler<T> private constructor() : BaseScheduler<T>(
        Schedulers.trampoline(), AndroidSchedulers.mainThread())
