package com.prirerex.toob.event

/**
 * Pay type chosen in PayTypeDialog: 0 = closed without choosing, 1 Alipay, 2 WeChat, 3 balance.
 */
class PayTypeEvent(val type: Int)
