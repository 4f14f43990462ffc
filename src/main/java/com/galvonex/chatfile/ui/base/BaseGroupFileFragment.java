/*
 * Base for group file tabs. It inflates the subclass layout, reads the group passed in the
 * arguments and finds the content and empty views, and only then hands the root view to initViews.
 * Subclasses supply the layout, the view setup and the empty and all-selected checks.
 */
package com.galvonex.chatfile.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.KDBaseFragment;
import com.galvonex.chatfile.data.GroupTransfer;

public abstract class BaseGroupFileFragment extends KDBaseFragment {

    private View contentView;
    private View emptyView;

    private GroupTransfer groupTransfer;

    protected abstract void initViews(View mainView);

    protected abstract int getLayoutId();

    public abstract boolean isListEmpty();

    /**
     * Whether every file this tab shows is in the shared choice of the select mode.
     */
    public abstract boolean isAllSelected();

    private void bindViews(View mainView) {
        contentView = mainView.findViewById(R.id.ll_content);
        // Both ids must exist in the layout from getLayoutId, since showEmptyView uses emptyView
        // without a null check.
        emptyView = mainView.findViewById(R.id.ll_empty);

    }

    protected void loadGroupArguments() {
        Bundle arguments = getArguments();
        // Without arguments, or without a parcelable under this key, the group stays null, so
        // getGroupId returns null and isGroupAdmin returns false.
        if (arguments != null) {
            groupTransfer = arguments.getParcelable("BUNDLE_GROUP_INFO");
        }
    }

    public void showEmptyView(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected String getGroupId() {
        return groupTransfer == null ? null : groupTransfer.groupId;
    }

    protected boolean isGroupAdmin() {
        return (groupTransfer != null && groupTransfer.isAdmin);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded first so that getGroupId and isGroupAdmin already work inside initViews.
        loadGroupArguments();
        bindViews(view);
        initViews(view);
    }

}
