/*
 * Because this is a data class, equals, hashCode and copy compare every field.
 */
package com.prirerex.toob.bean

data class Data(
        var description: String = "",
        var heat: Int = 0,
        var id: Int = 0,
        var name: String = "",
        var path: String = ""
)
