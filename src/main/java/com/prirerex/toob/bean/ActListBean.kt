/*
 * Mutable holder for one page of entries: four integer paging counters, a nullable entry list and
 * a nested entry type.
 */
package com.prirerex.toob.bean

class ActListBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    /**
     * Stays null until assigned, so check it before iterating.
     */
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var cover: String? = null
        var name: String? = null
        var description: String? = null
        var active_start_time: String? = null
    }
}
