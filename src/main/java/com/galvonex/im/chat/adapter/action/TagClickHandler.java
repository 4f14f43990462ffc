/*
 * Opens a link from a tagged text view: the view's default tag holds the URL, the tag keyed by its
 * id holds the link text, and the tag keyed by id plus one holds the message. All three go to the
 * hub's openLink with an empty callback.
 */
package com.galvonex.im.chat.adapter.action;

import android.view.View;

import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.model.RecMessageItem;

public class TagClickHandler {
    private ChatMsgClickHub hub;

    public TagClickHandler(ChatMsgClickHub hub) {
        this.hub = hub;
    }

    public TextLinkActionListener clickListener = new TextLinkActionListener() {
        @Override
        public void onClick(View v) {
            String newUrlText = null;
            Object objUrlText = v.getTag(v.getId());
            if (objUrlText != null) {
                // A non-String tag here throws ClassCastException.
                newUrlText = (String) objUrlText;
            }

            RecMessageItem item = null;
            Object msgItem = v.getTag(v.getId() + 1);
            if (msgItem != null && msgItem instanceof RecMessageItem) {
                item = (RecMessageItem) msgItem;
            }

            hub.openLink((String) v.getTag(), newUrlText, item, new SchemeRouter.UriCallback() {
                @Override
                public void onCallBack(String url, String host, String messageId) {

                }
            }, 0);
        }
    };



    public interface TextLinkActionListener {
        void onClick(View view);
    }
}
