package com.prirerex.toob.bean

/**
 * Paged points log (score) or money log (money); type 1 = income, 2 = spending.
 */
class ScoreLogBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    /**
     * Current points and balance.
     */
    var score = 0
    var money: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var memo: String? = null
        var createtime: String? = null
        var type = 0
        var score = 0
        var money: String? = null
    }
}
