/*
 * Links the row adapter to an EcoOrgNode. Checked state is read from and written to that selector
 * by each item's tag data. Row clicks go to a CheckChangeListener without touching the selector.
 */
package com.galvonex.ecosystem.ui.common;

import com.galvonex.ecosystem.selection.EcoOrgNode;

public abstract class TagSelectAdapter<D extends AbsSpaceItemView> extends AbsSpaceSelectAdapter<D> {

    private EcoOrgNode selector;
    private CheckChangeListener<D> listener;

    public TagSelectAdapter(boolean checkDisabled, EcoOrgNode selector, CheckChangeListener<D> listener) {
        super(checkDisabled);
        this.selector = selector;
        this.listener = listener;
    }

    @Override
    public void onItemClick(int position, D item, boolean isChecked) {
        // Only forwards the click. With checkDisabled, isChecked arrives as true.
        listener.onCheckChanged(position, item, isChecked);
    }

    @Override
    public void onCheckChanged(int position, D item, boolean isChecked) {
        if (isChecked) {
            // Adding and removing go by tag data, matching how isItemChecked tests membership.
            selector.addTag(item.getEcoTagData());
        } else {
            selector.removeTag(item.getEcoTagData());
        }
    }

    @Override
    public boolean isItemChecked(D item) {
        return selector.containsTag(item.getEcoTagData());
    }

    public interface CheckChangeListener<D> {
        void onCheckChanged(int position, D item, boolean isChecked);
    }

}
