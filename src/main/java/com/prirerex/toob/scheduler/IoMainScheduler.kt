/*
 * Runs the subscription on the IO scheduler and delivers results on the Android main thread.
 */
package com.prirerex.toob.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainScheduler<T> : BaseScheduler<T>(Schedulers.io(), AndroidSchedulers.mainThread()) {

}
