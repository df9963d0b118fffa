package com.prirerex.toob.utils

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * Key-value storage over MMKV (App calls MMKV.initialize). Int, Boolean and String values are
 * stored as they are, other objects as Gson JSON; a null value removes the key.
 */
object MMKVUtil {

    private val mmkv: MMKV
        get() = MMKV.defaultMMKV()!!

    fun encode(key: String, value: Any?) {
        when (value) {
            null -> mmkv.removeValueForKey(key)
            is Int -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            else -> mmkv.encode(key, Gson().toJson(value))
        }
    }

    /** 0 when the key is missing */
    fun decodeInt(key: String): Int? = mmkv.decodeInt(key, 0)

    /** false when the key is missing */
    fun decodeBoolean(key: String): Boolean? = mmkv.decodeBool(key, false)

    /** "" when the key is missing */
    fun decodeString(key: String): String? = mmkv.decodeString(key, "")

    fun removeKey(key: String) {
        mmkv.removeValueForKey(key)
    }
}
