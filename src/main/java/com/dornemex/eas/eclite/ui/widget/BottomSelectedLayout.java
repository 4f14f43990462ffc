/*
 * A horizontal strip of selected people's avatars next to a confirm button whose text shows the
 * count. setSelectedList must come first: it creates the adapter over the caller's list, which is
 * then edited in place. Before that call, toggleSelection and replaceSelectedList return false and
 * refresh has no adapter. Tapping an avatar removes it and notifies the OnSelectedRemoveListener.
 * Every change ends in updateConfirmState, which keeps the button in step with the list size.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class BottomSelectedLayout extends RelativeLayout {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private BottomSelectedAdapter adapter;
    private List<PersonDetail> selectedList;
    private TextView confirmButton;
    /**
     * Starts with the no-argument ConfirmText labels; a replacement from setConfirmText only shows
     * at the next updateConfirmState.
     */
    private ConfirmText confirmText = new ConfirmText();
    private OnSelectedRemoveListener removeListener;
    //最大可选数量
    private int maxSelectedCount = 0;

    /**
     * Two string resources: textResId labels the empty state, and countFormatResId is a format
     * taking the selected count.
     */
    public static class ConfirmText {
        private int textResId;
        private int countFormatResId;

        public ConfirmText() {
            this.countFormatResId = R.string.ext_528;
            this.textResId = R.string.ext_527;
        }

        public ConfirmText(int textResId, int countFormatResId) {
            this.textResId = textResId;
            this.countFormatResId = countFormatResId;
        }
    }

    public interface OnSelectedRemoveListener {
        void onRemoved(PersonDetail personDetail);
    }

    public BottomSelectedLayout(Context context) {
        super(context);
        init(context, null);
    }

    public BottomSelectedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomSelectedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Called from setSelectedList; builds an adapter over the current list and wires a tap on an
     * avatar to removeItemAt.
     */
    private void setupRecyclerView() {
        adapter = new BottomSelectedAdapter(getContext(), selectedList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                removeItemAt(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .sizeResId(R.dimen.common_margin_dz1)
                .colorResId(android.R.color.transparent).build());
    }

    /**
     * With 3 people, the button shows countFormatResId formatted with 3 and is enabled; with none,
     * it shows textResId and is disabled, so an empty selection cannot be confirmed.
     */
    private void updateConfirmState() {
        if (selectedList.size() > 0) {
            confirmButton.setText(ResourceUtils.getFormattedString(confirmText.countFormatResId, selectedList.size()));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(confirmText.textResId);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Inflates the merge layout into this view and sets a horizontal, non-reversed layout manager;
     * no adapter is attached until setSelectedList.
     */
    private void init(Context context, AttributeSet attr) {
        inflate(context, R.layout.ly_merge_bottom_selected, this);
        setBackgroundResource(R.drawable.toolbar_tab_bg);
        recyclerView = (RecyclerView) findViewById(R.id.ly_merge_bottom_selected_rv);
        confirmButton = (TextView) findViewById(R.id.ly_merge_bottom_selected_confirm);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Out-of-range positions are ignored; the listener hears of the removal only after the list,
     * adapter and button are updated.
     */
    private void removeItemAt(int position) {
        if (position < 0 || position >= selectedList.size()) {
            return;
        }
        PersonDetail p = selectedList.remove(position);
        if (p != null) {
            adapter.notifyItemRemoved(position);
            updateConfirmState();
            if (this.removeListener != null) {
                this.removeListener.onRemoved(p);
            }
        }
    }

    /**
     * Stores the caller's list by reference, so removals and insertions here change that same
     * list.
     */
    public void setSelectedList(List<PersonDetail> personDetails) {
        this.selectedList = personDetails;
        setupRecyclerView();
        updateConfirmState();
    }

    /**
     * 由外部控制完成 list control的替换操作
     *
     * @return 是否完成整体替换（清空-等同于支持初始化赋值）
     */
    public boolean replaceSelectedList(List<PersonDetail> personDetails) {
        // Returns false with nothing changed if either list is null; otherwise it replaces the
        // contents in place, so the adapter keeps working on the same list object.
        if (personDetails == null || this.selectedList == null) {
            return false;
        }
        this.selectedList.clear();
        this.selectedList.addAll(personDetails);
        adapter.notifyDataSetChanged();
        updateConfirmState();
        return true;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getTvConfirm() {
        return confirmButton;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        updateConfirmState();
    }

    public void setConfirmText(ConfirmText confirmText) {
        this.confirmText = confirmText;
    }

    public void setMaxSelectedCount(int mMaxSelectedCount) {
        this.maxSelectedCount = mMaxSelectedCount;
    }

    public void setOnSelectedRemoveListener(OnSelectedRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Returns true when the list changed. A new person is inserted at index 0 and the strip
     * scrolls to it. With maxSelectedCount 5 and five already chosen, a sixth is refused with a
     * toast and false. A person already present, matched by equals, is removed instead, without
     * calling the remove listener.
     */
    public boolean toggleSelection(PersonDetail personDetail) {
        if (selectedList == null) {
            return false;
        }
        int position = selectedList.indexOf(personDetail);
        if (position < 0) {
            if (maxSelectedCount > 0 && selectedList.size() >= maxSelectedCount) {
                ToastUtils2.showShortText(getContext(), ResourceUtils.getFormattedString(R.string.tip_select_format_max_count, maxSelectedCount));
                return false;
            }
            selectedList.add(0, personDetail);
            adapter.notifyItemInserted(0);
            layoutManager.scrollToPosition(0);
        } else {
            selectedList.remove(position);
            adapter.notifyItemRemoved(position);
        }
        updateConfirmState();
        return true;
    }
}
