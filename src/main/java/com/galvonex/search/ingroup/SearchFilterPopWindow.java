/*
 * Full-width, content-height popup that shows the search filter layout. Being focusable and
 * touchable outside, it dismisses on a tap outside it or on the view with the outside-touch id.
 * During construction it finds the titles, sections and two radio groups. It sets up the uploader
 * list as a four-column vertical staggered grid and records the radio buttons by view id, so
 * clearCheck can later reset each one.
 */
package com.galvonex.search.ingroup;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galvonex.log.Logger;
import com.galvonex.module.search.R;

public class SearchFilterPopWindow extends PopupWindow {

    private Context mContext;
    //view id和对应View的映射
    private SparseArray<RadioButton> radioButtons = new SparseArray<>();

    private View filterLayout1;
    private View filterLayout2;
    private View filterLayout3;

    private ViewGroup radioGroup1;
    private ViewGroup radioGroup2;

    private TextView filterTitle1;
    private RecyclerView uploaderRecycler;
    private TextView filterTitle2;
    private TextView filterTitle3;

    public SearchFilterPopWindow(Context context) {
        // Width matches the parent and height wraps the content.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rootView = inflater.inflate(R.layout.search_filter_layout, null);
        setContentView(rootView);

        // Focusable plus outside-touchable lets the popup take key input and close when touched
        // outside its bounds.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.m_search_pop_anim_style);


        initViews(rootView);
    }

    //收集Pop的所有RadioButton
    private void collectRadioButtons(ViewGroup... groups) {
        // Only direct children of each group are scanned. A RadioButton nested in a sub-layout is
        // not recorded, and a later button with the same id replaces the earlier entry.
        for (ViewGroup group : groups) {
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (child instanceof RadioButton) {
                    radioButtons.append(child.getId(), (RadioButton) child);
                }
            }
        }

        Logger.d("filterPop", "mRbs size ：" + radioButtons.size());
    }

    private void initViews(View rootView) {
        filterTitle1 = rootView.findViewById(R.id.search_filter_title1);
        filterTitle2 = rootView.findViewById(R.id.search_filter_title2);
        filterTitle3 = rootView.findViewById(R.id.search_filter_title3);

        filterLayout1 = rootView.findViewById(R.id.search_filter_l1);
        filterLayout2 = rootView.findViewById(R.id.search_filter_l2);
        filterLayout3 = rootView.findViewById(R.id.search_filter_l3);

        radioGroup1 = rootView.findViewById(R.id.search_filter_rg1);
        radioGroup2 = rootView.findViewById(R.id.search_filter_rg2);

        uploaderRecycler = rootView.findViewById(R.id.search_filter_uploader_recycler);
        uploaderRecycler.setHasFixedSize(true);
        // Four spans stacked vertically. Auto-measure lets the grid size itself to its items
        // inside the wrapping popup.
        StaggeredGridLayoutManager uploaderLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        uploaderLayoutManager.setAutoMeasureEnabled(true);
        uploaderRecycler.setLayoutManager(uploaderLayoutManager);

        collectRadioButtons(radioGroup1, radioGroup2);

        rootView.findViewById(R.id.search_pop_outside_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void clearCheck() {
        // Unchecks each recorded button and clears its tag. Buttons that were not collected keep
        // their state.
        for (int i = 0; i < radioButtons.size(); i++) {
            radioButtons.valueAt(i).setChecked(false);
            radioButtons.valueAt(i).setTag(null);
        }
    }
}
