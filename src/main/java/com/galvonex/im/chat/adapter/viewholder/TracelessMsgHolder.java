/*
 * Connects the traceless-message image so that raw touch events, together with the bound entity,
 * go to a TracelessActionListener.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.TracelessMessageHelper;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.TracelessMsgEntity;

public class TracelessMsgHolder extends ContentHolder {

    private ImageView tracelessImage;
    private TracelessMessageHelper.TracelessActionListener listener;

    public TracelessMsgHolder(Activity activity, View view, TracelessMessageHelper.TracelessActionListener listener) {
        super(view);
        this.listener = listener;
        tracelessImage = (ImageView) view.findViewById(R.id.chatting_msg_item_traceless);
    }

    public void bind(TracelessMsgEntity entity) {
        if (entity == null) {
            return;
        }
        tracelessImage.setTag(entity);
        // The entity is read back from the view tag on every touch, so the handler always sees the
        // latest binding. The listener's return value decides whether the touch is consumed; with
        // no listener, it is not consumed.
        tracelessImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    TracelessMsgEntity msg = (TracelessMsgEntity) v.getTag();
                    return listener.onTouch(v, event, msg);
                }
                return false;
            }
        });
    }
}
