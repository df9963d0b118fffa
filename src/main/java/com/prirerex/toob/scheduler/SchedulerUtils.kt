/*
 * Returns a fresh IoMainScheduler on each call, for use with compose on Rx streams.
 */
package com.prirerex.toob.scheduler

object SchedulerUtils {

    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }
}
