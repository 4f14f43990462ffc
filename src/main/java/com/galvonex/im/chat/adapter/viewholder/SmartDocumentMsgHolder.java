/*
 * Shows a document message as a file row: the title as the file name, the entity's appName in the
 * size view, and an icon picked from the title's extension. It also sets the bubble background and
 * a click that passes the view and entity to the listener.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.im.chat.adapter.action.SmartDocClickHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.SmartDocumentEntity;

import org.apache.commons.io.FilenameUtils;

public class SmartDocumentMsgHolder extends ContentHolder {
    private TextView titleView;
    private TextView sizeView;
    private ImageView iconView;
    private View layout;
    private SmartDocClickHandler.SmartDocumentActionListener listener;

    private Context context;

    public SmartDocumentMsgHolder(View itemView, SmartDocClickHandler.SmartDocumentActionListener listener) {
        super(itemView);
        this.context = itemView.getContext();
        titleView = itemView.findViewById(R.id.fileName);
        sizeView = itemView.findViewById(R.id.fileSize);
        iconView = itemView.findViewById(R.id.fileIcon);
        layout = itemView.findViewById(R.id.layout);
        this.listener = listener;
    }

    public void bindSmartDocument(final SmartDocumentEntity entity) {
        titleView.setText(entity.title);
        sizeView.setText(entity.appName);

        // FilenameUtils returns the text after the last dot, so "plan.docx" gives "docx". A title
        // without a dot gives "", which is still passed to computeModeFlags.
        String fileExt = FilenameUtils.getExtension(entity.title);
        iconView.setImageResource(ImageUitls.computeModeFlags(fileExt, true, false, true));
        getFrameHolder().setBubbleBackground(layout, entity);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSmartDocClick(v, entity);
            }
        });
    }
}
