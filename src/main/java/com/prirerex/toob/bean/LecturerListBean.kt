/*
 * A paged list of lecturers as read from a response: total, page size, current and last page, then
 * that page's rows.
 */
package com.prirerex.toob.bean

class LecturerListBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var name: String? = null
        var avatar: String? = null
        var teacher_label: String? = null
        var description: String? = null
    }
}
