/*
 * One page of invited users, with the same paging fields as the other list beans plus two extra
 * counts and the rows.
 */
package com.prirerex.toob.bean

/**
 * Users invited by the current user.
 */
class MyTeamBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    var count = 0
    var download_count = 0
    var data: List<DataBean>? = null

    class DataBean {
        var nickname: String? = null
        var mobile: String? = null
        var jointime: String? = null
        var avatar: String? = null
    }
}
