/*
 * Groups a page of subjects, banner strings and second-level categories; each part is nullable and
 * starts null.
 */
package com.prirerex.toob.bean

class HomeCateBean {

    var video_subject_list: VideoSubjectListBean? = null
    var banner_list: List<String>? = null
    var two_cate_list: List<TwoCateListBean>? = null

    class VideoSubjectListBean {
        var total = 0
        var per_page = 0
        var current_page = 0
        var last_page = 0
        /**
         * Stays null until set and holds this page's id, name and path entries.
         */
        var data: List<DataBean>? = null

        class DataBean {
            var id = 0
            var name: String? = null
            var path: String? = null
        }
    }

    class TwoCateListBean {
        var id = 0
        var name: String? = null
        var logo: String? = null
    }
}
