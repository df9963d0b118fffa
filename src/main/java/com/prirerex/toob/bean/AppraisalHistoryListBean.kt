/*
 * Same paged shape as the activity list, but each entry carries an amount, an order id and a
 * status code.
 */
package com.prirerex.toob.bean

class AppraisalHistoryListBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var name: String? = null
        var des: String? = null
        var path: String? = null
        var appraisal_amount = 0
        var appraisal_user_order_id = 0
        /**
         * The status is a bare integer whose values are not defined in this class.
         */
        var appraisal_status = 0
    }
}
