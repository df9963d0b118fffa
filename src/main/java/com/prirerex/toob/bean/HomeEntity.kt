/*
 * Groups several sections, each a nullable field that starts null; excellent_list holds a single
 * ExcellentListBean while exce_list holds a list of that same type.
 */
package com.prirerex.toob.bean

class HomeEntity {
    var excellent_list: ExcellentListBean? = null
    var banner_list: List<BannerListBean>? = null
    var nav_cate_list: List<NavCateListBean>? = null
    var exce_list: List<ExcellentListBean>? = null
    var classic_list: List<ClassicListBean>? = null
    var new_list: List<NewListBean>? = null
    /**
     * Inside HomeEntity, FreeListBean means the nested class below, not the top-level paged
     * FreeListBean.
     */
    var free_list: List<FreeListBean>? = null
    var notice_list: List<NoticeListBean>? = null

    class BannerListBean {
        var path: String? = null
        var video_subject_id = 0
    }

    class NavCateListBean {
        var id = 0
        var name: String? = null
        var logo: String? = null
    }

    class ExcellentListBean {
        var id = 0
        var name: String? = null
        var path: String? = null
    }

    /**
     * Has the same fields as ExcellentListBean and NewListBean but is a distinct type.
     */
    class ClassicListBean {
        var id = 0
        var name: String? = null
        var path: String? = null
    }

    class NewListBean {
        var id = 0
        var name: String? = null
        var path: String? = null
    }

    /**
     * Mirrors the fields of Data, but they are nullable and have no data-class equality.
     */
    class FreeListBean {
        var id = 0
        var name: String? = null
        var path: String? = null
        var description: String? = null
        var heat = 0
    }

    class NoticeListBean {
        var id = 0
        var name: String? = null
        var content: String? = null
        var view = 0
    }
}
