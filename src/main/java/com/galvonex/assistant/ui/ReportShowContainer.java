/*
 * A card container showing a title and up to three report entries in fixed item views separated by
 * two dividers. bind sets the title, sets visibility from the entry count, then binds each entry
 * to its slot; entries after the third have no slot and are skipped. A null bean leaves all views
 * as they were.
 */
package com.galvonex.assistant.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.net.model.SCardTypeReportBean;

import java.util.List;

/**
 * 自定义报告卡片容器
 *
 */
public class ReportShowContainer extends LinearLayout {

    /**
     * All of these are looked up in onFinishInflate, so bind must not run before inflation
     * finishes.
     */
    private TextView companyTitle;
    private ReportShowItemView firstItem;
    private ReportShowItemView secondItem;
    private ReportShowItemView thirdItem;
    private View divider1;
    private View divider2;

    public ReportShowContainer(Context context) {
        super(context);
    }

    public ReportShowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportShowContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        companyTitle = findViewById(R.id.tv_company);
        firstItem = findViewById(R.id.firstItem);
        secondItem = findViewById(R.id.secondItem);
        thirdItem = findViewById(R.id.thirdItem);
        divider1 = findViewById(R.id.divide1);
        divider2 = findViewById(R.id.divide2);
    }

    public void bind(SCardTypeReportBean reportBean) {
        if (reportBean != null) {
            String title = reportBean.getTitle();
            companyTitle.setText(title);

            List<SCardTypeReportBean.EntryItemBean> entryList = reportBean.getEntry();
            // A null or empty entry list hides all three items and both dividers, but the title is
            // still set.
            if (entryList != null && entryList.size() > 0) {
                int size = entryList.size();
                // Visibility is set before binding and uses the full count; counts above three
                // show the same as three.
                updateItemVisibility(size);
                // The loop runs over every entry, and bindItem ignores positions above 2. With
                // five entries, slots 0 to 2 are filled and the fourth and fifth are dropped.
                for (int i = 0; i < size; i++) {
                    bindItem(i, entryList.get(i));
                }
            } else {
                updateItemVisibility(0);
            }
        }
    }

    /**
     * 绑定数据
     */
    private void bindItem(int position, SCardTypeReportBean.EntryItemBean entryItemBean) {
        ReportShowItemView view = null;
        switch (position) {
            case 0:
                view = firstItem;
                break;
            case 1:
                view = secondItem;
                break;
            case 2:
                view = thirdItem;
                break;
            default:
                break;
        }
        if (view != null) {
            view.bindEntry(entryItemBean);
        }
    }

    // 更新item的可见性
    private void updateItemVisibility(int itemCounts) {
        // A divider appears only before a visible item. With two entries, the first and second
        // items and divider1 are visible, while the third item and divider2 are gone.
        firstItem.setVisibility(itemCounts > 0 ? VISIBLE : GONE);
        secondItem.setVisibility(itemCounts > 1 ? VISIBLE : GONE);
        thirdItem.setVisibility(itemCounts > 2 ? VISIBLE : GONE);

        divider1.setVisibility(itemCounts > 1 ? VISIBLE : GONE);
        divider2.setVisibility(itemCounts > 2 ? VISIBLE : GONE);
    }
}
