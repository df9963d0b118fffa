/*
 * Holds a page of topic entries, each with prices kept as strings and a nested list of key/value
 * options.
 */
package com.prirerex.toob.bean

class AppraisalTopicListBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var type = 0
        var name: String? = null
        var des: String? = null
        var path: String? = null
        /**
         * Both prices are strings, so convert them before doing arithmetic or comparisons.
         */
        var price: String? = null
        var original_price: String? = null
        var appraisal_amount = 0
        var is_last = 0
        var is_recommend = 0
        var snap_up = 0
        var json: List<JsonBean>? = null

        class JsonBean {
            /**
             * choose is the only Boolean here and starts false; the is_ fields beside it are
             * integers.
             */
            var choose = false
            var key: String? = null
            var value: String? = null
            var point: String? = null
            var jump = 0
            var is_jump = 0

        }
    }
}
