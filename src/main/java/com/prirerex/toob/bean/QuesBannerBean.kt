/*
 * A list of banner entries, each holding only an image path.
 */
package com.prirerex.toob.bean

class QuesBannerBean {
    var list: List<ListBean>? = null

    class ListBean {
        var path: String? = null
    }
}
