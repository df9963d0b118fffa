package com.prirerex.toob.net.exception

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Turns a request error into a message for the user and shows it as a toast; callers don't toast
 * network errors themselves.
 */
class ExceptionHandle {
    companion object {
        fun handleException(e: Throwable): String {
            val msg = when (e) {
                is SocketTimeoutException -> "网络连接超时，请稍后重试"
                is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络"
                is HttpException -> "网络错误(${e.code()})"
                is JsonParseException, is JSONException, is ParseException -> "数据解析错误"
                else -> "未知错误，请稍后重试"
            }
            ToastUtils.showShort(msg)
            return msg
        }
    }
}
