/*
 * Holds user account data; nested UserinfoBean repeats several top-level fields as separate
 * copies.
 */
package com.prirerex.toob.bean

class UserBean {
    var createtime = 0
    var expires_in = 0
    var expiretime = 0
    var id = 0
    var invitation_code: String? = null
    var invitation_code_ewm: String? = null
    var is_vip = 0
    var nickname: String? = null
    var score = 0
    var token: String? = null
    var user_id = 0
    /**
     * Nullable; nothing here keeps its token, avatar or other duplicates in sync with the outer
     * fields.
     */
    var userinfo: UserinfoBean? = null
    var username: String? = null

    var vip_end_time: String? = null
    /**
     * Bank card and service fields default to empty strings, while mobile and avatar default to
     * null.
     */
    var bankcard_name = ""
    var bankcard_number = ""
    var bankcard_id_number = ""
    var bankcard_mobile = ""
    var mobile: String? = null
    var avatar: String? = null
    var service_tel = ""
    class UserinfoBean {
        var avatar: String? = null
        var createtime = 0
        var expires_in = 0
        var expiretime = 0
        var id = 0
        var mobile: String? = null
        var nickname: String? = null
        var score = 0
        var token: String? = null
        var user_id = 0
        var username: String? = null
    }
}
