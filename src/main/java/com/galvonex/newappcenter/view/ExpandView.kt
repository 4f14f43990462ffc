/*
 * Shows an expand/collapse hint for a list that displays expandNum items out of totalNum. Setting
 * totalNum or isExpand runs refresh. Setting expandNum does not, so set it before totalNum.
 * refresh hides the whole view when nothing is cut off. Otherwise it shows the collapse label with
 * an up arrow, or the expand label with a down arrow, formatted with the hidden count.
 */
package com.galvonex.newappcenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galvonex.appcenter.R

class ExpandView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var expandNum: Int = 0
    var totalNum: Int = 0
        set(value) {
            field = value
            refresh()
        }
    var isExpand = false
        set(value) {
            field = value
            refresh()
        }
    private lateinit var tvExpandHint: TextView
    private lateinit var ivExpandHint: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.m_appcenter_layout_view_expand, this)
        initView()
    }

    private fun initView() {
        tvExpandHint = findViewById(R.id.tv_expand_hint)!!
        ivExpandHint = findViewById(R.id.iv_expand_hint)!!
    }

    private fun refresh(){
        visibility = if (totalNum <= expandNum) View.GONE else View.VISIBLE
        if (isExpand) {
            tvExpandHint.setText(R.string.m_appcenter_manage_scope_unexpand)
            ivExpandHint.setImageResource(R.drawable.vector_arrow_up)
        } else {
            // With totalNum 8 and expandNum 5, the expand string is formatted with 3. With
            // totalNum 5 or less, the view is already GONE from the line above.
            tvExpandHint.text =
                    tvExpandHint.context.resources.getString(R.string.m_appcenter_manage_scope_expand, totalNum - expandNum)
            ivExpandHint.setImageResource(R.drawable.vector_arrow_down)
        }

    }
}
