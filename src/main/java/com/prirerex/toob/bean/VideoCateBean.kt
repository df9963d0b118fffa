/*
 * Holds video categories, each with id, logo and name.
 */
package com.prirerex.toob.bean

class VideoCateBean {
    var data: MutableList<DataBean>? = null

    class DataBean {
        var id = 0
        var logo: String? = null
        var name: String? = null
        /**
         * Starts false; nothing in this class sets it.
         */
        var choose = false
    }
}
