/*
 * Renders the black-list switch on a user's profile and sends each switch change to the server.
 * onCreateViewHolder builds the row in code. onBindViewHolder sets the switch from the item and
 * attaches the listener that enqueues AddPersonToBlackListRequest with the new state. The item's
 * isPullBlack changes only after the request succeeds, and the optional BlacklistListener hears of
 * the change then. On failure the row is rebound, which puts the switch back to the stored state.
 */
package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.contact.request.AddPersonToBlackListRequest;
import com.galvonex.contact.xtuserinfo.model.BlackListItem;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import yzj.multitype.ItemViewProvider;

/**
 * 用户主页：黑名单开关的 View Provider. Turning the switch puts the person on the current user's
 * black list or takes them off it; a failed request turns the switch back and shows why.
 */
public class XTUserInfoBlacklistViewProvider extends ItemViewProvider<BlackListItem, XTUserInfoBlacklistViewProvider.BlacklistHolder> {

    /**
     * Hears of a changed black-list state; does nothing unless overridden.
     */
    public interface BlacklistListener {
        /**
         * With a default body, an implementation may leave this method out; the provider also
         * copes with no listener being set at all.
         */
        default void onBlacklistChanged(BlackListItem item) {
        }
    }

    private final Context context;
    private BlacklistListener listener;

    public XTUserInfoBlacklistViewProvider(Context context) {
        this.context = context;
    }

    public void setListener(BlacklistListener listener) {
        this.listener = listener;
    }

    static class BlacklistHolder extends RecyclerView.ViewHolder {
        final Switch toggle;

        BlacklistHolder(LinearLayout root, Switch toggle) {
            super(root);
            this.toggle = toggle;
        }
    }

    @Override
    protected BlacklistHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Context ctx = parent.getContext();
        // 15 dp in pixels; at density 2.0 that is 30 px on each side.
        int pad = (int) (15 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(ctx);
        label.setText(R.string.userinfo_blacklist);
        // Width 0 with weight 1 lets the label take all the width the switch does not use, which
        // pushes the switch to the end.
        root.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Switch toggle = new Switch(ctx);
        root.addView(toggle);
        return new BlacklistHolder(root, toggle);
    }

    @Override
    protected void onBindViewHolder(final BlacklistHolder holder, final BlackListItem item) {
        // The listener is removed first so that setting the stored state here is not taken as a
        // user change that sends a request.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(item.isPullBlack());
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // isChecked is the state the user asked for; it is sent as is and kept for both
                // callbacks.
                NetworkManager.getInstance().enqueue(new AddPersonToBlackListRequest(isChecked, item.getPersonId(),
                        new Response.ResponseCallback<Void>() {
                            @Override
                            protected void onSuccess(Void result) {
                                // Only now does the item take the new state, so until the reply
                                // comes the switch and the item can differ.
                                item.setPullBlack(isChecked);
                                if (listener != null) {
                                    listener.onBlacklistChanged(item);
                                }
                            }

                            @Override
                            protected void onFail(NetworkException exception) {
                                // Rebinding sets the switch back to the unchanged isPullBlack with
                                // the listener detached, so the rollback sends no second request.
                                onBindViewHolder(holder, item);
                                ToastUtils2.showToast(context, exception.getErrorMessage());
                            }
                        }));
            }
        });
    }
}
