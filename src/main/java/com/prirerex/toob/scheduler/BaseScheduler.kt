/*
 * Bundles a subscribe-side scheduler and an observe-side scheduler into one transformer that works
 * with compose on all five RxJava 2 stream types. Each apply override calls subscribeOn before
 * observeOn, so upstream work runs on the first scheduler and downstream emissions arrive on the
 * second. Subclasses fix the pair by passing it to the protected constructor.
 */
package com.prirerex.toob.scheduler

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import org.reactivestreams.Publisher

abstract class BaseScheduler<T> protected constructor(
        private val subscribeOnScheduler: Scheduler,
        private val observeOnScheduler: Scheduler) : ObservableTransformer<T, T>, SingleTransformer<T, T>,
        MaybeTransformer<T, T>, CompletableTransformer, FlowableTransformer<T, T> {


    /**
     * subscribeOn moves the source wherever it sits in the chain, while observeOn moves only what
     * follows it, so operators a caller adds after compose run on the observe scheduler.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Completable): CompletableSource {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }
}
