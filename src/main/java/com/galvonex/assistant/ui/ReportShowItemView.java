/*
 * A LinearLayout card that shows up to three sub-report items in three fixed row slots. Each slot
 * can show either an amount layout (title, number, unit) or a ratio layout (title, number).
 * bindEntry picks a ReportShowMode from the number of items and their types. applyMode then sets
 * row, divider and inner-layout visibility and the weight of the first row, and bindItems fills
 * the text views that the chosen mode made visible. The child views are looked up in
 * onFinishInflate, so binding relies on the view having been inflated from its layout.
 */
package com.galvonex.assistant.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.net.model.SCardTypeReportBean.EntryItemBean;
import com.galvonex.assistant.net.model.SCardTypeReportBean.SubReportItemBean;

import java.util.List;

public class ReportShowItemView extends LinearLayout {

    private View firstRow, secondRow, thirdRow;
    private View firstDivider, secondDivider;

    /**
     * Each slot holds an amount layout and a ratio layout, and setVisibilityPair shows exactly one
     * of the two. Only the first two slots have amount text views.
     */
    private View firstAmountLayout, secondAmountLayout, thirdAmountLayout;
    private View firstRatioLayout, secondRatioLayout, thirdRatioLayout;
    private TextView firstAmountTitle, secondAmountTitle, firstAmountNum, secondAmountNum,
            firstAmountUnit, secondAmountUnit;
    private TextView firstRatioTitle, secondRatioTitle, thirdRatioTitle, firstRatioNum,
            secondRatioNum, thirdRatioNum;
    /**
     * Read by applyMode to decide divider visibility. bindEntry stores it before calling
     * applyMode, so the order of those calls matters.
     */
    private boolean showDivider;

    public ReportShowItemView(Context context) {
        super(context);
    }

    public ReportShowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportShowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The fields are null until this runs, so a bind before inflation finishes would fail on a
        // null view.
        super.onFinishInflate();

        firstRow = findViewById(R.id.rl_f);
        secondRow = findViewById(R.id.rl_s);
        thirdRow = findViewById(R.id.rl_t);
        firstDivider = findViewById(R.id.divider1);
        secondDivider = findViewById(R.id.divider2);

        firstAmountLayout = findViewById(R.id.amountLayoutF);
        secondAmountLayout = findViewById(R.id.amountLayoutS);
        thirdAmountLayout = findViewById(R.id.amountLayoutT);

        firstRatioLayout = findViewById(R.id.ratioLayoutF);
        secondRatioLayout = findViewById(R.id.ratioLayoutS);
        thirdRatioLayout = findViewById(R.id.ratioLayoutT);

        firstAmountTitle = (TextView) findViewById(R.id.tv_amount_title_f);
        secondAmountTitle = (TextView) findViewById(R.id.tv_amount_title_s);
        firstAmountNum = (TextView) findViewById(R.id.tv_amount_num_f);
        secondAmountNum = (TextView) findViewById(R.id.tv_amount_num_s);
        firstAmountUnit = (TextView) findViewById(R.id.tv_amount_unit_f);
        secondAmountUnit = (TextView) findViewById(R.id.tv_amount_unit_s);

        firstRatioTitle = (TextView) findViewById(R.id.tv_ratio_title_f);
        secondRatioTitle = (TextView) findViewById(R.id.tv_ratio_title_s);
        thirdRatioTitle = (TextView) findViewById(R.id.tv_ratio_title_t);
        firstRatioNum = (TextView) findViewById(R.id.tv_ratio_num_f);
        secondRatioNum = (TextView) findViewById(R.id.tv_ratio_num_s);
        thirdRatioNum = (TextView) findViewById(R.id.tv_ratio_num_t);
    }

    /**
     * entry must not be null. A null or empty item list hides all rows and dividers and leaves the
     * stored divider flag unchanged.
     */
    public void bindEntry(EntryItemBean entry) {
        List<SubReportItemBean> items = entry.getItems();
        boolean dline = entry.isDline();
        if (items != null && items.size() > 0) {
            setShowDivider(dline);
            ReportShowMode showMode = resolveShowMode(items);
            applyMode(showMode);
            bindItems(items, showMode);
        } else {
            applyMode(ReportShowMode.none);
        }
    }

    /**
     * The mode is chosen from the item count and whether the types "total" and "proportion" appear
     * anywhere in the list, not from their positions. bindItems still puts item 0 in the first
     * row.
     */
    private ReportShowMode resolveShowMode(List<SubReportItemBean> items) {
        int n = items.size();
        // Three items: any "total" gives none, so nothing is shown; otherwise three ratio rows.
        // Two items: no total gives B_B; a total plus a "proportion" gives A_B; a total without a
        // proportion gives A_A, for example [total, total].
        switch (n) {
            case 3:
                if (indexOfItemType(items, "total") == -1) {
                    return ReportShowMode.B_B_B;
                } else {
                    return ReportShowMode.none;
                }
            case 2:
                if (indexOfItemType(items, "total") == -1) {
                    return ReportShowMode.B_B;
                } else {
                    if (indexOfItemType(items, "proportion") != -1) {
                        return ReportShowMode.A_B;
                    } else {
                        return ReportShowMode.A_A;
                    }
                }
            // One item, or four or more: only item 0 is checked and shown, as an amount if its
            // type is "total" and as a ratio otherwise.
            default:
                SubReportItemBean itemBean = items.get(0);
                return TextUtils.equals(itemBean.getItemType(), "total") ? ReportShowMode.A : ReportShowMode.B;
        }
    }

    /**
     * Despite the parameter names, the first view is shown when showFirst is false and the second
     * when it is true; exactly one of the two ends up visible.
     */
    private void setVisibilityPair(View gone, View visible, boolean showFirst) {
        gone.setVisibility(showFirst ? View.GONE : View.VISIBLE);
        visible.setVisibility(showFirst ? View.VISIBLE : View.GONE);
    }

    /**
     * 描述：应用显示模式
     */
    private void applyMode(ReportShowMode mode) {
        // The mode blocks below are separate ifs, but at most one of them matches. none only hides
        // rows and dividers; the inner layouts and the first-row weight keep their earlier state.
        if (mode == ReportShowMode.none) {//不需要显示
            firstRow.setVisibility(GONE);
            secondRow.setVisibility(GONE);
            thirdRow.setVisibility(GONE);
            firstDivider.setVisibility(GONE);
            secondDivider.setVisibility(GONE);
        }

        if (mode == ReportShowMode.A || mode == ReportShowMode.B) {//显示一个章节
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(GONE);
            thirdRow.setVisibility(GONE);
            firstDivider.setVisibility(GONE);
            secondDivider.setVisibility(GONE);
            setVisibilityPair(firstRatioLayout, firstAmountLayout, mode == ReportShowMode.A);
            // The cast requires firstRow's parent to use LinearLayout params. Setting the weight
            // in every non-none mode clears a weight of 2 left over from an earlier A_B binding.
            LinearLayout.LayoutParams firstLayout = (LayoutParams) firstRow.getLayoutParams();
            firstLayout.weight = 1;
            firstRow.setLayoutParams(firstLayout);
        }
        if (mode == ReportShowMode.A_A || mode == ReportShowMode.A_B || mode == ReportShowMode.B_B) {//显示的两个章节
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(GONE);
            firstDivider.setVisibility(showDivider ? VISIBLE : GONE);
            secondDivider.setVisibility(GONE);
            // The first row shows an amount for A_A and A_B and a ratio for B_B; the second row
            // shows an amount only for A_A. Example A_B: amount first, ratio second, first-row
            // weight 2, so the first row gets the larger share.
            setVisibilityPair(firstRatioLayout, firstAmountLayout, mode != ReportShowMode.B_B);
            setVisibilityPair(secondRatioLayout, secondAmountLayout, mode == ReportShowMode.A_A);
            LinearLayout.LayoutParams firstLayout = (LayoutParams) firstRow.getLayoutParams();
            firstLayout.weight = (mode == ReportShowMode.A_B) ? 2 : 1;
            firstRow.setLayoutParams(firstLayout);
        }
        // All three slots show ratio layouts, so the third slot never shows its amount layout.
        if (mode == ReportShowMode.B_B_B) {//显示的三个子章节
            firstRow.setVisibility(VISIBLE);
            secondRow.setVisibility(VISIBLE);
            thirdRow.setVisibility(VISIBLE);
            firstDivider.setVisibility(showDivider ? VISIBLE : GONE);
            secondDivider.setVisibility(showDivider ? VISIBLE : GONE);
            setVisibilityPair(firstRatioLayout, firstAmountLayout, false);
            setVisibilityPair(secondRatioLayout, secondAmountLayout, false);
            setVisibilityPair(thirdRatioLayout, thirdAmountLayout, false);
            LinearLayout.LayoutParams firstLayout = (LayoutParams) firstRow.getLayoutParams();
            firstLayout.weight = 1;
            firstRow.setLayoutParams(firstLayout);
        }
    }

    private void bindItems(List<SubReportItemBean> items, ReportShowMode mode) {
        // none has no case, so a mode of none binds no text; its rows are already hidden by
        // applyMode.
        switch (mode) {
            case A:
                bindAmount(items.get(0), 1);
                break;
            case B:
                bindRatio(items.get(0), 1);
                break;
            case A_A:
            case A_B:
            case B_B:
                // bindItemFirst and bindItemSecond follow the same mode tests as applyMode, so
                // each row gets the kind of data whose layout was made visible there.
                bindItemFirst(items.get(0), mode);
                bindItemSecond(items.get(1), mode);
                break;
            case B_B_B:
                bindRatio(items.get(0), 1);
                bindRatio(items.get(1), 2);
                bindRatio(items.get(2), 3);
                break;

        }
    }

    /**
     * 描述：绑定第一个子项
     */
    private void bindItemFirst(SubReportItemBean bean, ReportShowMode mode) {
        if (mode != ReportShowMode.B_B) {
            bindAmount(bean, 1);
        } else {
            bindRatio(bean, 1);
        }
    }

    /**
     * 描述：绑定第二个子项
     */
    private void bindItemSecond(SubReportItemBean bean, ReportShowMode mode) {
        if (mode != ReportShowMode.A_A) {
            bindRatio(bean, 2);
        } else {
            bindAmount(bean, 2);
        }
    }

    private void bindAmount(SubReportItemBean bean, int order) {
        // Amounts exist only for orders 1 and 2; any other order is ignored.
        if (order == 1) {
            firstAmountUnit.setText(bean.getUnit());
            firstAmountTitle.setText(bean.getText());
            firstAmountNum.setText(bean.getAmount());
        } else if (order == 2) {
            secondAmountUnit.setText(bean.getUnit());
            secondAmountNum.setText(bean.getAmount());
            secondAmountTitle.setText(bean.getText());
        }
    }

    /**
     * 描述：按位置绑定比例数据
     */
    private void bindRatio(SubReportItemBean bean, int order) {
        if (order == 1) {
            // getText2 is used as the ratio title and getText1 as the ratio number in every slot.
            firstRatioTitle.setText(bean.getText2());
            firstRatioNum.setText(bean.getText1());
        } else if (order == 2) {
            secondRatioTitle.setText(bean.getText2());
            secondRatioNum.setText(bean.getText1());
        } else if (order == 3) {
            thirdRatioTitle.setText(bean.getText2());
            thirdRatioNum.setText(bean.getText1());
        }
    }

    /**
     * 描述：在给定的子项列表中，是否有指定的子项类型，如果有，则返回子项数组下标，否则返回-1
     */
    public int indexOfItemType(List<SubReportItemBean> items, String itemType) {
        // Returns the first match. TextUtils.equals treats two nulls as equal, so a null itemType
        // matches an item whose type is null.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getItemType(), itemType)) {
                return i;
            }
        }
        return -1;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /**
     * Each letter names one visible row in order: A is an amount layout and B is a ratio layout.
     * none hides everything.
     */
    public enum ReportShowMode {none, A, A_A, A_B, B, B_B, B_B_B}
}
