/*
 * Displays file messages. onCreateContentHolder inflates a left or right file layout chosen by
 * view type and wraps it in a FileMsgHolder holding the file listener. onBindContent passes only
 * the entity to the holder's bind.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.FileMsgClickHandler.FileActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.FileMsgHolder;
import com.galvonex.im.chat.entity.FileMsgEntity;

public class FileMsgProvider extends MsgProvider<FileMsgEntity, FileMsgHolder> {

    /**
     * Handed to every FileMsgHolder this provider creates.
     */
    private FileActionListener fileListener;

    public FileMsgProvider(Activity activity, FileActionListener fileListener) {
        super(activity);
        this.fileListener = fileListener;
    }

    @Override
    protected void onBindContent(FileMsgHolder holder, FileMsgEntity item, MsgViewContext msgViewContext, int position) {
        holder.bind(item);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // negative view types are received messages, shown on the left
        View view = inflater.inflate(viewType <= -1 ? R.layout.message_left_file_item : R.layout.message_right_file_item, parent, false);
        // This holder is built from the view and listener only, without the activity that most
        // providers here pass.
        return new FileMsgHolder(view, fileListener);
    }
}
