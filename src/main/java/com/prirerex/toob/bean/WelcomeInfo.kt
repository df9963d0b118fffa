/*
 * Wraps one welcome record; every field has a default, so WelcomeInfo() needs no arguments.
 */
package com.prirerex.toob.bean

data class WelcomeInfo(
    var info: Info = Info()
) {
    data class Info(
        var createtime: Int = 0,
        var id: Int = 0,
        var image: String = "",
        var shijian: Int = 0
    )
}
