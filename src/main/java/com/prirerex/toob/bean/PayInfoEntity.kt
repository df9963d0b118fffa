package com.prirerex.toob.bean

/**
 * An order to pay: Alipay uses sign (the order string); WeChat uses all fields.
 */
class PayInfoEntity {
    var sign: String? = null
    var appid: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var noncestr: String? = null
    var timestamp: String? = null
}
