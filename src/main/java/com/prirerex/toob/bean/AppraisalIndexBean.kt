/*
 * Groups a banner list with category entries that reuse HomeCateBean.TwoCateListBean; both lists
 * start as null.
 */
package com.prirerex.toob.bean

class AppraisalIndexBean {
    var banner_list: List<BannerListBean>? = null
    var appraisal_category_list: List<HomeCateBean.TwoCateListBean>? = null

    class BannerListBean {
        var path: String? = null
        var video_subject_id = 0
    }
}
