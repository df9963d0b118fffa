/*
 * Holds a subject's details plus a list of items; the nested classes are Serializable too, so the
 * whole graph can go through Java serialization.
 */
package com.prirerex.toob.bean

import java.io.Serializable

class CourseDetailBean : Serializable {
    var subject: SubjectBean? = null

    var list: List<ListBean>? = null

    class SubjectBean : Serializable {

        var is_collect = 0
        /**
         * Counts and price are nullable Strings, not Ints.
         */
        var comment_count: String? = null
        var introduce_content: String? = null
        var price: String? = null
        var like_count: String? = null
        var is_like = 0
        var is_free = 0
        var is_vip = 0
        var is_pay = 0
    }

    class ListBean : Serializable {
        var id = 0
        var name: String? = null
        var video_image: String? = null
        var video_file: String? = null
        var audio_file: String? = null
        var view_count = 0
        var price: String? = null
        var is_pay = 0
        var is_free = 0
        /**
         * This is the only Boolean field here, and it starts false, unlike the Int flags.
         */
        var choose = false
    }
}
