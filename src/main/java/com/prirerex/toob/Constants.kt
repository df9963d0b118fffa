package com.prirerex.toob

/**
 * App-wide constants.
 */
object Constants {
    // request code for SearchActivity and the photo picker
    const val RESULT_CODE_1 = 1

    // Alipay resultStatus for a successful payment
    const val PAY_RESULT_STATUS = "9000"

    // default API address; the system property "toob.api.url" overrides it (see RetrofitManager)
    const val BASE_URL = "http://app-host.example/api/"

    // WeChat app id (the real one is not in the source)
    const val WX_APP_ID = ""
}
