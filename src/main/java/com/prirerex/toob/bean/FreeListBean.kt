/*
 * Holds one page of Data items, and every field has a default.
 */
package com.prirerex.toob.bean

data class FreeListBean(
        var current_page: Int = 0,
        var data: List<Data> = listOf(),
        var last_page: Int = 0,
        var per_page: Int = 0,
        var total: Int = 0
)
