/*
 * Displays smart-document messages as file bubbles. onCreateContentHolder inflates the left or
 * right file layout by view type and builds a SmartDocumentMsgHolder with the listener.
 * onBindContent passes only the entity to bindSmartDocument.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.SmartDocClickHandler.SmartDocumentActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.SmartDocumentMsgHolder;
import com.galvonex.im.chat.entity.SmartDocumentEntity;

public class SmartDocumentMsgProvider extends MsgProvider<SmartDocumentEntity, SmartDocumentMsgHolder> {

    /**
     * Handed to each SmartDocumentMsgHolder at creation.
     */
    private SmartDocumentActionListener smartDocumentListener;

    public SmartDocumentMsgProvider(Activity activity, SmartDocumentActionListener smartDocumentListener) {
        super(activity);
        this.smartDocumentListener = smartDocumentListener;
    }

    @Override
    protected void onBindContent(SmartDocumentMsgHolder holder, SmartDocumentEntity item, MsgViewContext msgViewContext, int position) {
        // The view context and position are not forwarded; the holder receives the entity alone.
        holder.bindSmartDocument(item);
    }

    /**
     * Reuses the same two file-message layouts as FileMsgProvider. For example, -1 takes
     * message_left_file_item and 0 takes message_right_file_item.
     */
    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // negative view types are received messages, shown on the left
        View view =
            inflater.inflate(
                viewType <= -1
                    ? R.layout.message_left_file_item
                    : R.layout.message_right_file_item, parent, false);
        // The holder is built from the view and listener, without the activity.
        return new SmartDocumentMsgHolder(view, smartDocumentListener);
    }
}
