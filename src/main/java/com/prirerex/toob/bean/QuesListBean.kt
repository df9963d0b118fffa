package com.prirerex.toob.bean

/**
 * Paged list of questions (锦囊).
 */
class QuesListBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var title: String? = null
        var teacher_nickname: String? = null
        var know_how: String? = null
        var view = 0
        /**
         * 1 = asked anonymously: user_nickname is not shown.
         */
        var is_anonymity = 0
        var user_nickname: String? = null
    }
}
