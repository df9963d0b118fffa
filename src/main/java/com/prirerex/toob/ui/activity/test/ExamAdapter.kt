package com.prirerex.toob.ui.activity.test

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.AppraisalTopicListBean

/**
 * One page per question: type tag, question, its options (Exam2Adapter) and the 上一题 / 下一题
 * buttons (tv_last / tv_next, handled by ExamActivity). Tapping an option marks it chosen: a
 * question of type 2 is multiple choice (each tap toggles), any other type single choice.
 * readOnly: options can't be changed (answers only shown).
 */
class ExamAdapter(private val readOnly: Boolean, data: MutableList<AppraisalTopicListBean.DataBean>?) :
    BaseQuickAdapter<AppraisalTopicListBean.DataBean, BaseViewHolder>(R.layout.item_exam, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: AppraisalTopicListBean.DataBean) {
        val position = getItemPosition(item)
        val multiple = item.type == 2
        holder.setText(R.id.tv_exam_type, if (multiple) "多选题" else "单选题")
        holder.setText(R.id.tv_exam_title, "${position + 1}. ${item.name ?: ""}")
        // there is no question before the first; the last one submits the exam
        holder.setVisible(R.id.tv_last, position > 0)
        holder.setText(R.id.tv_next, if (position == data.size - 1) "提交" else "下一题")

        // a list of the same option objects: choices made here are read from item.json
        val optionAdapter = Exam2Adapter(item.json?.toMutableList())
        val options = holder.getView<RecyclerView>(R.id.exam_options)
        options.layoutManager = LinearLayoutManager(options.context)
        options.adapter = optionAdapter
        optionAdapter.setOnItemClickListener { _, _, i ->
            val json = item.json
            if (readOnly || json == null) return@setOnItemClickListener
            if (multiple) {
                json[i].choose = !json[i].choose
            } else {
                for (index in json.indices) {
                    json[index].choose = index == i
                }
            }
            optionAdapter.notifyDataSetChanged()
        }
    }
}
