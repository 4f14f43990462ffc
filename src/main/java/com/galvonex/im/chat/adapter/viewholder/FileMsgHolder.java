/*
 * Binds a file message: its name, its formatted size, an icon chosen from the extension, and a
 * send-progress ring. The name is set at once and, after layout, re-ellipsized in the middle when
 * it fills four or more lines. The entity is stored as the layout's tag, so the click handler
 * passes the currently bound entity to onFileClick.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.EllipsizedMultilineTextView;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.common.ui.widget.CircleProgressView;
import com.galvonex.im.chat.adapter.action.FileMsgClickHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.log.Logger;

public class FileMsgHolder extends ContentHolder {

    private View layout;
    private EllipsizedMultilineTextView fileNameView;
    private TextView fileSizeView;
    private ImageView fileIconView;
    private CircleProgressView progressView;
    private View progressLayout;
    private FileMsgClickHandler.FileActionListener listener;

    public FileMsgHolder(View itemView, FileMsgClickHandler.FileActionListener listener) {
        super(itemView);
        fileNameView = (EllipsizedMultilineTextView) itemView.findViewById(R.id.fileName);
        fileSizeView = (TextView) itemView.findViewById(R.id.fileSize);
        fileIconView = (ImageView) itemView.findViewById(R.id.fileIcon);
        progressView = itemView.findViewById(R.id.circle_progress);
        progressLayout = itemView.findViewById(R.id.fl_progress);
        layout = itemView.findViewById(R.id.layout);
        this.listener = listener;
        // Caps the name at four lines and cuts it in the middle, which keeps both the start and
        // the end of the name visible.
        fileNameView.setMaxLines(4);
        fileNameView.setTruncateAt(TextUtils.TruncateAt.MIDDLE);
    }

    private void updateProgress(FileMsgEntity entity) {
        // Layouts without the progress views skip the progress display entirely.
        if (progressLayout == null || progressView == null) {
            return;
        }
        progressLayout.setVisibility(View.GONE);
        // status 3: the file is still being sent
        if (!entity.isLeftShow()
                && entity.status == 3) {
            if (entity.percent < 100) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            progressView.setProgress(entity.percent);
        }
    }

    private void setTextIfNotEmpty(TextView view, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        view.setText(str);
    }

    public void bind(final FileMsgEntity entity) {
        if (entity == null) {
            return;
        }
        entity.parseParam();
        fileNameView.setText(entity.name);
        // Posted because the view's width and line count are only known after layout; a width of 0
        // means the view is not laid out yet, and nothing is done.
        fileNameView.post(new Runnable() {
            @Override
            public void run() {
                if (fileNameView.getWidth() > 0) {
                    if (fileNameView.getLineCount() >= 4) {
                        try {
                            fileNameView.ellipsize(entity.name, fileNameView.getWidth());
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.writeLog("marlow", Log.getStackTraceString(e), true);
                            fileNameView.setText(entity.name);
                        }
                    }
                }
            }
        });
        // The label is cleared first, so an empty formatted size leaves it blank.
        fileSizeView.setText("");
        setTextIfNotEmpty(fileSizeView, StringUtils2.formatFileSize(entity.size));
        fileIconView.setImageResource(ImageUitls.computeMode(entity.ext, false));
        layout.setTag(entity);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    FileMsgEntity entity = (FileMsgEntity) v.getTag();
                    listener.onFileClick(v, entity);
                }
            }
        });
        // The bubble background is applied only when the row has a frame holder.
        if (getFrameHolder() != null) {
            getFrameHolder().setBubbleBackground(layout, entity);
        }
        // Progress is refreshed on every full bind, so a recycled row hides a ring left over from
        // another file.
        updateProgress(entity);
    }
}
