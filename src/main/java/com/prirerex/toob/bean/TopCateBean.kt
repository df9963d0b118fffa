/*
 * Holds a list of top-level categories, each an id and name.
 */
package com.prirerex.toob.bean

class TopCateBean {
    
    var data: MutableList<ListBean>? = null

    class ListBean {
        var id = 0
        var name: String? = null
    }
}
