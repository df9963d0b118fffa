/*
 * Holds a page of comment entries plus an extra count; each entry holds author data both as a
 * nested user object and as flat fields.
 */
package com.prirerex.toob.bean

class CommitListBean {
    var total = 0
    var per_page = 0
    var current_page = 0
    var last_page = 0
    var count = 0
    var data: List<DataBean>? = null

    class DataBean {
        var id = 0
        var content: String? = null
        /**
         * createtime is a String here, unlike the integer timestamps in BannerListEntity.
         */
        var createtime: String? = null
        var user: UserBean? = null
        var title: String? = null
        var memo: String? = null
        var nickname: String? = null
        /**
         * The flat nickname and avatar repeat UserBean's fields; either copy may be null, so check
         * both.
         */
        var avatar: String? = null

        class UserBean {
            var id = 0
            var nickname: String? = null
            var avatar: String? = null

        }
    }
}
