/*
 * Wraps a nullable list of banner records carrying image, title, integer type codes and integer
 * timestamps.
 */
package com.prirerex.toob.bean

class BannerListEntity {
    var list: List<DataBean>? = null

    class DataBean {
        var id = 0
        var image: String? = null
        var createtime = 0
        var status = 0
        var title: String? = null
        var type = 0
        var operater: String? = null
        var updatetime = 0
        /**
         * Typed Any?, so its runtime type is not fixed here and it must be cast before use.
         */
        var deletetime: Any? = null
        var jump_type = 0
        var jump_value = 0
    }
}
