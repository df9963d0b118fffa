package com.prirerex.toob.net

/**
 * Envelope of every API response: code 200 = success (see RetrofitObserver), msg for the user,
 * data the payload.
 */
class BaseResponse<T>(val code: Int, val msg: String, val data: T)
