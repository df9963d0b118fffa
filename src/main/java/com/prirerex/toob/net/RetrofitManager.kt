/*
 * Keeps one ApiService built on OkHttp with the Gson and RxJava2 adapters, and remembers which
 * base URL it was built for. Each getService call reads the URL again, so changing the system
 * property gives a freshly built service on the next call, and callers should not keep the old
 * one. The method is synchronized, so two threads cannot build the service at the same time. The
 * OkHttp client adds the stored token as a header on every request.
 */
package com.prirerex.toob.net

import com.prirerex.toob.Constants
import com.prirerex.toob.api.ApiService
import com.prirerex.toob.utils.MMKVUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the ApiService. The base URL is the system property "toob.api.url" when set, else
 * Constants.BASE_URL; the service is rebuilt when that value changes.
 */
object RetrofitManager {

    private var service: ApiService? = null
    private var builtUrl: String? = null

    /**
     * Retrofit rejects a base URL that does not end in "/", so a value set in the property must
     * end with one, as the default does.
     */
    private fun baseUrl(): String = System.getProperty("toob.api.url") ?: Constants.BASE_URL

    @Synchronized
    fun getService(): ApiService {
        val url = baseUrl()
        // For example, if the property is set after the first call, the URLs differ and a new
        // service replaces the cached one.
        if (service == null || url != builtUrl) {
            service = Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
            builtUrl = url
        }
        return service!!
    }

    /**
     * A new client is made only when the service is rebuilt. The token is read per request, so
     * logging in or out takes effect without a rebuild.
     */
    private fun okHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            // every request carries the stored login token, when there is one
            .addInterceptor { chain ->
                val token = MMKVUtil.decodeString("SP_KEY_TOKEN")
                val request = if (token.isNullOrEmpty()) {
                    chain.request()
                } else {
                    chain.request().newBuilder().header("token", token).build()
                }
                chain.proceed(request)
            }
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
