package com.prirerex.toob.bean

/**
 * The result map of Alipay's PayTask.payV2; resultStatus "9000" = paid (Constants.PAY_RESULT_STATUS).
 */
class PayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    init {
        if (rawResult != null) {
            resultStatus = rawResult["resultStatus"]
            result = rawResult["result"]
            memo = rawResult["memo"]
        }
    }
}
