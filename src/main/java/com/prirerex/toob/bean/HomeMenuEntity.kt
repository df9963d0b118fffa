/*
 * Pairs a title with an Int res, and the constructor requires both.
 */
package com.prirerex.toob.bean

class HomeMenuEntity {
    var title: String

    var res = 0

    constructor(title: String, res: Int) {
        this.title = title
        this.res = res
    }
}
