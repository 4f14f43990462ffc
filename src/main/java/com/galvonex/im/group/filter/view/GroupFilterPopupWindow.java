/*
 * Shows group categories as a four-column grid in a dialog, highlights the one whose id equals
 * selectedId and reports taps through FilterListener. The inner adapter reads the popup's
 * classifyList, style and selectedId directly, so changes to them show only after a notify call.
 * The edit button toggles the adapter's edit mode. In that mode deletable items show a delete
 * icon, and a confirmed tap removes the category from GroupClassifyCache and from the list.
 * Dismissing leaves edit mode and resets the button label.
 */
package com.galvonex.im.group.filter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.im.group.filter.cache.GroupClassifyCache;
import com.galvonex.ui.popup2.BaseDialog;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

public class GroupFilterPopupWindow extends BaseDialog {
    /**
     * 0 or 1 chooses the root and item backgrounds; init and bind check only these two values.
     */
    private int style = 0;
    private GroupFilterAdapter adapter;
    private Activity activity;
    private View rootView;
    private TextView mButton;
    /**
     * Kept by reference, not copied: this is the caller's list from the constructor, and deletion
     * and setClassifyList change it in place.
     */
    private List<GroupClassifyEntity> classifyList;
    private String selectedId;
    private FilterListener listener;
    /**
     * Null means updateButtonVisibility decides from the list contents; TRUE or FALSE forces the
     * edit button shown or hidden.
     */
    private Boolean showButton;

    /**
     * onSelect fires after a normal tap has dismissed the dialog, onDelete after a confirmed
     * delete has been stored, and dismiss from onDismissed.
     */
    public interface FilterListener {
        void dismiss();

        void onSelect(GroupClassifyEntity classifyEntity);

        void onDelete(GroupClassifyEntity classifyEntity);
    }

    /**
     * init must run last because it reads style, classifyList and showButton.
     */
    public GroupFilterPopupWindow(Activity activity, int style, List<GroupClassifyEntity> classifyList, Boolean showButton, String selectId, FilterListener listener) {
        super(activity);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listener = listener;
        this.style = style;
        this.classifyList = classifyList;
        this.activity = activity;
        this.showButton = showButton;
        this.selectedId = selectId;
        init(activity);
    }

    /**
     * With showButton null, the button is hidden only when the list has at most four entries and
     * one of them has id "3", and edit mode is left as well. For example, three entries including
     * "3" hide the button, while five entries show it. A null list leaves the visibility
     * unchanged.
     */
    private void updateButtonVisibility() {
        if (this.classifyList != null) {
            boolean needShowButton = true;
            if (showButton != null) {
                needShowButton = showButton;
            } else if (this.classifyList.size() <= 4) {
                for (GroupClassifyEntity classifyEntity : this.classifyList) {
                    if (TextUtils.equals(classifyEntity.id, "3")) {
                        // init calls this before the adapter exists, so the first run needs the
                        // null check.
                        if (adapter != null) {
                            adapter.exitEditMode();
                        }
                        needShowButton = false;
                        break;
                    }
                }
            }

            if (needShowButton) {
                mButton.setVisibility(View.VISIBLE);
            } else {
                mButton.setVisibility(View.GONE);
            }
        }
    }

    private void init(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.group_filter_layout, null);
        setContentView(contentView);
        rootView = contentView.findViewById(R.id.root);
        if (style == 1) {
            rootView.setBackgroundResource(R.drawable.group_filter_root_corner_bg_2);
        }
        mButton = (TextView) contentView.findViewById(R.id.button);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);

        // Must come after mButton is found, because it sets that view's visibility.
        updateButtonVisibility();

        adapter = new GroupFilterAdapter();
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleEditMode returns the new state: true shows the done label in the theme
                // color, and false restores the edit label.
                if (adapter.toggleEditMode()) {
                    mButton.setText(R.string.done);
                    mButton.setTextColor(activity.getResources().getColorStateList(R.color.theme_fc18));
                } else {
                    mButton.setText(R.string.edit);
                    mButton.setTextColor(activity.getResources().getColorStateList(R.color.selector_text_group_filter_item));
                }
            }
        });

        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);
        // With no item animator, the notifyItemChanged calls made on selection redraw items
        // without the default change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected View getAnimTarget() {
        return rootView;
    }

    /**
     * Resets the adapter to normal mode and the button to its edit label, so the next show starts
     * outside edit mode. Errors are printed and not rethrown, so listener.dismiss is skipped if an
     * earlier step throws.
     */
    @Override
    protected void onDismissed() {
        try {
            adapter.exitEditMode();

            adapter.notifyDataSetChanged();
            mButton.setText(R.string.edit);
            mButton.setTextColor(activity.getResources().getColorStateList(R.color.selector_text_group_filter_item));
            if (listener != null) {
                listener.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class GroupFilterAdapter extends RecyclerView.Adapter {
        /**
         * Set in bind to the position of the item matching selectedId, and -1 until such an item
         * is bound; a tap uses it to redraw the previous selection.
         */
        private int selectedPosition = -1;
        private boolean editMode;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private View itemLayout;
            private TextView mTextView;
            private ImageView deleteButton;


            public ViewHolder(View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.group_filter_name);
                deleteButton = itemView.findViewById(R.id.delete_btn);
                itemLayout = itemView.findViewById(R.id.group_filter_layout);
            }

            /**
             * Holders are recycled, so the state any branch may change (delete icon, visibility,
             * pressed state, background, text color) is reset before the branch for this item
             * runs.
             */
            public void bind(GroupClassifyEntity classify, int pos) {
                if (classify == null) {
                    return;
                }

                deleteButton.setVisibility(View.GONE);
                itemLayout.setVisibility(View.VISIBLE);
                if (style == 0) {
                    itemLayout.setBackgroundResource(R.drawable.group_filter_item_bg);
                } else if (style == 1) {
                    itemLayout.setBackgroundResource(R.drawable.group_filter_item_bg_2);
                }
                mTextView.setTextColor(activity.getResources().getColorStateList(R.color.selector_text_fc1_fc1_50));
                deleteButton.setImageResource(R.drawable.group_filter_delete);
                itemLayout.setPressed(false);
                // In edit mode, items that cannot be deleted are drawn pressed with the
                // group-filter text color, and deletable ones show the delete icon. The last
                // position is hidden whatever its id.
                if (editMode) {
                    if (!classify.isCanDelete) {
                        itemLayout.setPressed(true);
                        mTextView.setTextColor(activity.getResources().getColorStateList(R.color.selector_text_group_filter_item));
                    } else {
                        deleteButton.setVisibility(View.VISIBLE);
                        mTextView.setTextColor(activity.getResources().getColorStateList(R.color.selector_text_fc1_fc1_50));
                    }
                    if (pos == getItemCount() - 1) {
                        itemLayout.setVisibility(View.GONE);
                    }
                } else {
                    // In normal mode, the item whose id equals selectedId gets the selected
                    // background and the theme text color, and its position is recorded.
                    boolean isMyFollow = TextUtils.equals(selectedId, classify.id);
                    if (isMyFollow) {
                        itemLayout.setBackgroundResource(R.drawable.group_filter_item_selected_bg);
                    } else if (style == 0) {
                        itemLayout.setBackgroundResource(R.drawable.group_filter_item_bg);
                    } else if (style == 1) {
                        itemLayout.setBackgroundResource(R.drawable.group_filter_item_bg_2);
                    }

                    mTextView.setTextColor(isMyFollow ? activity.getResources().getColorStateList(R.color.theme_fc18) :
                            activity.getResources().getColorStateList(R.color.selector_text_fc1_fc1_50));
                    if (isMyFollow) {
                        selectedPosition = pos;
                    }
                    // A last item with id "3" is drawn on a transparent background, and the delete
                    // button is reused to show the add image.
                    if (pos == getItemCount() - 1 && "3".equals(classify.id)) {
                        itemLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mTextView.setTextColor(activity.getResources().getColorStateList(R.color.theme_fc18));
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButton.setImageResource(R.drawable.group_filter_item_add_btn);
                    }
                }
                // The entity is carried in the tag, while pos is captured by the click listener;
                // that captured pos is why a deletion must rebind the items after it.
                itemLayout.setTag(classify);
                itemLayout.setTag(R.id.group_filter_pos, pos);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupClassifyEntity classifyEntity = (GroupClassifyEntity) v.getTag();
                        // In edit mode, a tap on a deletable item only opens a confirmation;
                        // nothing is removed unless its confirm button is pressed.
                        if (editMode) {
                            if (!classifyEntity.isCanDelete) {
                                return;
                            }
                            if (classifyList != null) {
                                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.tips), String.format(activity.getString(R.string.make_sure_delete_filter), classifyEntity.name), activity.getString(R.string.cancel), null, activity.getString(R.string.sure), new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View v) {
                                        // Deletes from storage first, which also unlinks the
                                        // category's groups, then removes the list entry at the
                                        // captured pos. notifyItemRangeChanged rebinds the later
                                        // items so their listeners capture new positions; for
                                        // example, after position 2 is deleted, the item that was
                                        // at 3 is rebound as 2.
                                        GroupClassifyCache.getInstance().deleteClassify(classifyEntity.id);
                                        classifyList.remove(pos);
                                        adapter.notifyItemRemoved(pos);
                                        adapter.notifyItemRangeChanged(pos, classifyList.size());
                                        if (listener != null) {
                                            listener.onDelete(classifyEntity);
                                        }
                                    }
                                });
                            } else {
                                return;
                            }
                        } else {
                            // Redraws the old selection, moves selectedId, redraws the tapped item
                            // and only then dismisses; onSelect fires last.
                            notifyItemChanged(selectedPosition);
                            selectedPosition = pos;
                            selectedId = classifyEntity.id;
                            notifyItemChanged(pos);
                            dismiss();
                            if (listener != null) {
                                listener.onSelect(classifyEntity);
                            }
                        }
                    }
                });
                if (TextUtils.isEmpty(classify.name)) {
                    mTextView.setText("");
                } else {
                    mTextView.setText(classify.name);
                }
            }
        }

        /**
         * Flips edit mode and rebinds every item so all of them take the new look; returns the
         * state after the flip.
         */
        public boolean toggleEditMode() {
            editMode = !editMode;
            notifyDataSetChanged();
            return editMode;
        }

        /**
         * Only clears the flag; the caller must notify the adapter for the items to redraw.
         */
        public void exitEditMode() {
            editMode = false;
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid instead of an exception.
            return classifyList != null ? classifyList.size() : 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.group_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bind(classifyList.get(position), position);
        }
    }

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Copies into the list already held instead of replacing it, so the adapter keeps reading the
     * same object. Passing that same object empties it, because clear runs before addAll. A null
     * argument leaves an empty list.
     */
    public void setClassifyList(List<GroupClassifyEntity> classifyList) {
        if (this.classifyList != null) {
            this.classifyList.clear();
        } else {
            this.classifyList = new ArrayList<>();
        }

        if (classifyList != null) {
            this.classifyList.addAll(classifyList);
        }

        updateButtonVisibility();

        if (isShowing()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every item is rebound so the old selection loses its highlight and the new one gains it;
     * selectedPosition is refreshed during that rebind.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
