/*
 * Holds one page of course summaries: total, per_page, current_page and last_page describe the
 * paging, and data holds the page's entries.
 */
package com.prirerex.toob.bean

class CourseListBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    var data: List<DataBean>? = null

    class DataBean {
        var collect_count = 0
        var id = 0
        var name: String? = null
        var comment_count = 0
        var like_count = 0
        var is_like = 0
        var is_collect = 0
        var is_free = 0
        var path: String? = null
    }
}
