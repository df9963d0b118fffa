/*
 * Wraps a nullable list of category records with parent id, several text fields, integer
 * timestamps and a weigh value.
 */
package com.prirerex.toob.bean

class CategoryListEntity {
    var list: List<ListBean>? = null

    class ListBean {
        var id = 0
        var pid = 0
        var type: String? = null
        var name: String? = null
        var nickname: String? = null
        var flag: String? = null
        var image: String? = null
        var keywords: String? = null
        var description: String? = null
        var diyname: String? = null
        var createtime = 0
        var updatetime = 0
        /**
         * Typed Any?, so cast it before use.
         */
        var deletetime: Any? = null
        var weigh = 0
        /**
         * status is a String here, whereas BannerListEntity stores its status as an Int.
         */
        var status: String? = null
    }
}
