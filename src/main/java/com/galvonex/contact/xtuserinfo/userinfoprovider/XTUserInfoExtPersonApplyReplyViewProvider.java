package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.xtuserinfo.model.UserMessage;

import yzj.multitype.ItemViewProvider;

/**
 * 用户主页：外部好友申请附言的 View Provider. The row shows the message the person sent with the
 * friend request; its reply button tells the listener, which refreshes the person's state.
 */
public class XTUserInfoExtPersonApplyReplyViewProvider extends ItemViewProvider<UserMessage, XTUserInfoExtPersonApplyReplyViewProvider.ReplyHolder> {

    public interface ReplyListener {
        void onReplySent();
    }

    private final Context context;
    private ReplyListener listener;

    public XTUserInfoExtPersonApplyReplyViewProvider(Context context) {
        this.context = context;
    }

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    static class ReplyHolder extends RecyclerView.ViewHolder {
        final TextView message;
        final TextView reply;

        ReplyHolder(LinearLayout root, TextView message, TextView reply) {
            super(root);
            this.message = message;
            this.reply = reply;
        }
    }

    @Override
    protected ReplyHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Context ctx = parent.getContext();
        int pad = (int) (15 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView message = new TextView(ctx);
        root.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView reply = new TextView(ctx);
        reply.setText(R.string.userinfo_extperson_apply_reply);
        reply.setTextColor(0xFF3CBAFF);
        root.addView(reply);
        return new ReplyHolder(root, message, reply);
    }

    @Override
    protected void onBindViewHolder(ReplyHolder holder, UserMessage item) {
        holder.message.setText(item.getMsg());
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplySent();
                }
            }
        });
    }
}
