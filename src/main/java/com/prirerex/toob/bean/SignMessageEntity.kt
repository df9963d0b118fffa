/*
 * Holds a sign-in summary: status, streak length, daily entries with their own status, and
 * amounts.
 */
package com.prirerex.toob.bean

class SignMessageEntity {
    var sign = 0 /*签到状态*/
    var sign_allday = 0 /*连续签到的天数*/
    var list: MutableList<ListBean>? = null
    var sign_content: String? = null /*连续签到描述*/
    var sign_money: MutableList<Int>? = null /*签到金额*/

    class ListBean {
        var date: String? = null
        var sign = 0 /*签到状态，同上*/
        var day = 0
    }
}
