/*
 * Builds a bottom-sheet action list in which subclasses supply the items and handle the chosen
 * one, while this base class inflates the sheet, shows or hides the title and wires up the list.
 * onViewCreated reads the title once and calls getActionItems once. Callers must therefore set the
 * title and any source object before the view is created. Tapping an item calls onActionSelected
 * and then dismisses the sheet, while the cancel view only dismisses it. refreshActions can swap
 * the title and items later, but only while the dialog is showing.
 */
package com.galvonex.ui.action;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.SafeBottomSheetDialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.app.context.AppResources.ColorRes;
import com.galvonex.app.context.AppResources.DimenRes;
import com.galvonex.app.context.AppResources.LayoutIds;
import com.galvonex.app.context.AppResources.ViewIds;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.utils.ViewClickBinder;

import java.util.List;

/**
 * 自定义ActionSheet
 */
public abstract class AbsMV1ActionBottomDialog extends SafeBottomSheetDialogFragment {

    /**
     * Read only by onViewCreated. Changing it after the view exists has no visible effect;
     * refreshActions also does not write to this field.
     */
    private String title;

    /**
     * Opaque object kept for subclasses through getSource. The base class never reads it itself.
     */
    private Object source;

    private TextView mTitleView;
    private View dividerView;
    private CommActionAdapter adapter;

    protected abstract List<ActionItem> getActionItems();

    protected abstract void onActionSelected(int position, ActionItem item);

    public AbsMV1ActionBottomDialog setSource(Object source){
        this.source = source;
        return this;
    }

    protected Object getSource(){
        return source;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutIds.common_action_dialog, container, false);

        //将父容器背景设为透明
        rootView.post(new Runnable() {
            @Override
            public void run() {
                ((View) rootView.getParent()).setBackgroundColor(Color.TRANSPARENT);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewClickBinder.bindClickById(view, ViewIds.gf_dialog_action_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });

        mTitleView = view.findViewById(ViewIds.gf_dialog_title);
        dividerView = view.findViewById(ViewIds.divider);

        updateTitle(title);

        RecyclerView rv = view.findViewById(ViewIds.gf_dialog_action_rv);
        final List<ActionItem> items = getActionItems();
        // The flag is true only when there is no title. In that case the first row forms the top
        // edge of the sheet and gets the rounded-corner background.
        adapter = new CommActionAdapter(getActivity(), items, TextUtils.isEmpty(title));
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(view.getContext())
                .colorResId(ColorRes.dividing_line)
                .sizeResId(DimenRes.common_dp_divider)
                .build());

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                onActionSelected(pos, items.get(pos));
                // Dismissing after the callback lets the subclass act on the choice before the
                // sheet closes.
                dismissAllowingStateLoss();
            }
        });
        rv.setAdapter(adapter);
    }

    protected void refreshActions(String title, List<ActionItem> items) {
        // Skips the update when there is no dialog or it is hidden, so the title view and adapter
        // are touched only while the view is live.
        if(getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        updateTitle(title);
        if(adapter != null){
            adapter.updateItems(TextUtils.isEmpty(title), items);
        }
    }

    /**
     * A null or empty title hides both the title and the divider below it. Any other title shows
     * both.
     */
    private void updateTitle(String title){
        if(TextUtils.isEmpty(title)){
            mTitleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }else{
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has to be called before the sheet is shown, because the stored title also decides whether
     * the first row is rounded.
     */
    public AbsMV1ActionBottomDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
