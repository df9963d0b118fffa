/*
 * Binds course catalogue entries into item_school_d2. Each row gets a 1-based index before its
 * name and a view count shortened by getNum. The count also gets a left icon that follows the
 * choose flag, and im_free_or_vip gets a badge decided by the stored SP_IS_VIP value together with
 * is_free and is_pay.
 */
package com.prirerex.toob.ui.adapter.home

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.CourseDetailBean
import com.prirerex.toob.changeBtnDW
import com.prirerex.toob.utils.MMKVUtil
import java.text.DecimalFormat

/**
 * 课程目录列表
 */
class SchoolD2Adapter(data: MutableList<CourseDetailBean.ListBean>?) :
    BaseQuickAdapter<CourseDetailBean.ListBean, BaseViewHolder>(R.layout.item_school_d2, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: CourseDetailBean.ListBean) {
        //用户是否是会员
        val isVip = MMKVUtil.decodeInt("SP_IS_VIP")!!

        // Numbering comes from the holder position, so position 0 with name A shows "1-A".
        holder.setText(R.id.title, (holder.adapterPosition + 1).toString()+"-"+item.name)
        holder.setText(R.id.num, getNum(item.view_count))

        val countView = holder.getView<TextView>(R.id.num)
        val image = holder.getView<ImageView>(R.id.im_free_or_vip)

        if (item.choose) {
            countView.setCompoundDrawables(context.changeBtnDW(R.mipmap.ic_course_zanting), null, null, null)
        } else {
            countView.setCompoundDrawables(context.changeBtnDW(R.mipmap.ic_course_bofang), null, null, null)
        }

        //当前用户是会员
        if (isVip == 1) {
            // For a VIP user, only is_free 3 with is_pay 0 shows icon_not_free. is_free 0 to 2 and
            // paid items clear the badge with resource 0.
            if (item.`is_free`==3){ //付费
                if (item.`is_pay`==0){//未支付
                    image.setImageResource(R.mipmap.icon_not_free)
                }
                if (item.`is_pay`==1){//已支付
                    image.setImageResource(0)
                }

            }else if (item.`is_free`==0||item.`is_free`==1||item.`is_free`==2){
                image.setImageResource(0)
            }

        }else{//当前用户不是会员
            // Without VIP, is_free 2 shows icon_vip and unpaid is_free 3 shows icon_not_free,
            // while 0 and 1 clear the badge.
            if (item.`is_free`==0||item.`is_free`==1){//免费
                image.setImageResource(0)
            }

            if (item.`is_free`==2){//vip专享
                image.setImageResource(R.mipmap.icon_vip)
            }

            if (item.`is_free`==3){//付费
                if (item.`is_pay`==0){//未支付
                    image.setImageResource(R.mipmap.icon_not_free)
                }
                if (item.`is_pay`==1){//已支付
                    image.setImageResource(0)
                }

            }

        }

    }


    /**
     * Values above 10000 are divided by 10000 and formatted to one decimal. For example, 12345
     * gives "1.2万" and 20000 gives "2.0万", while exactly 10000 stays "10000".
     */
    private fun getNum(i:Int):String{

        return if (i>10000){//转为w单位

            var dd = DecimalFormat("0.0 ").format(i/10000.toDouble()).toDouble()

            "${dd}万"

        }else{

            i.toString()
        }

    }

}
