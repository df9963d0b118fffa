package com.prirerex.toob.bean

/**
 * One question with the teacher's answer; check 1 = answered, is_pay 1 = the user may read it.
 */
class QuesDetailsBean {
    var is_anonymity = 0
    var user_nickname: String? = null
    var user_avatar: String? = null
    var title: String? = null
    var des: String? = null
    var check = 0
    var user_view_avatar: List<UserViewAvatarBean>? = null
    /**
     * How many users viewed the answer (the server's total, not the avatar count).
     */
    var view = 0
    var teacher_avatar: String? = null
    var teacher_nickname: String? = null
    var updatetime: String? = null
    var salutation_label: List<String>? = null
    var is_pay = 0
    var price: String? = null
    var know_how: String? = null

    class UserViewAvatarBean {
        var avatar: String? = null
    }
}
