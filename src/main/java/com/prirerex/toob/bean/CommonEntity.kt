/*
 * Catch-all holder for images, appraisal order data, apply and pay codes, monthly sign-in data and
 * share info; unused fields keep their defaults.
 */
package com.prirerex.toob.bean

class CommonEntity {
    /**
     * Declared as ArrayList rather than List, so callers can add to it once it is set.
     */
    var imgs: ArrayList<String> ?= null
    var id = 0
    var appraisal_user_order_id = 0
    var name: String? = null
    var content: String? = null
    var path: String? = null
    var appraisal_content: String? = null
    var is_apply = 0
    var is_pay = 0
    var price: String? = null
    var value:String? = null
    var user_id:Int = 0
    var date_month :String ?= null
    var mask : ArrayList<String> ?= null
    var continue_sign_month = 0
    var is_sign = 0
    var sign_in_integral :String ?= null

    var point :String ?= null
    //分享
    var share_url :String ?= null
    var share_title :String ?= null
    var share_img :String ?= null
    var share_desc :String ?= null

}
