/*
 * Turns a text message into a tappable call card. After the base text binding, it shows the desc
 * from the message's paramJson and loads the logo into a call icon with Glide. Both the text and
 * the icon open the uri from the same JSON through SchemeRouter.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.im.chat.adapter.action.MessageActionHandler;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.TextMsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class YZJCallMsgHolder extends TextMsgHolder {

    private ImageView callIcon;

    public YZJCallMsgHolder(Activity activity, View view, MessageActionHandler.ContentActionListener listener) {
        super(activity, view, listener);
        callIcon = (ImageView) itemView.findViewById(R.id.iv_yzj_call);
    }

    /**
     * A missing uri key gives an empty string from optString, which is still passed to the router.
     * Malformed JSON is only printed.
     */
    private void openCallUri(Context context, TextMsgEntity message) {
        try {
            JSONObject jsonObject = new JSONObject(message.paramJson);
            String uri = jsonObject.optString("uri");
            SchemeRouter.openSchemeUri(context, uri, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindMessage(TextMsgEntity message, MsgViewContext chatData) {
        super.bindMessage(message, chatData);
        // The base binding's double-click callback is cleared so a tap on the text runs only the
        // call link.
        contentText.setDoubleClickCallBack(null);
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextMsgEntity message = (TextMsgEntity) v.getTag();
                openCallUri(activity, message);
            }
        });
        callIcon.setVisibility(View.VISIBLE);
        // The icon takes the text view's tag so both click paths resolve the same message.
        callIcon.setTag(contentText.getTag());
        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCallUri(activity, (TextMsgEntity) v.getTag());
            }
        });
        // If paramJson does not parse, the text and icon keep whatever the base binding and the
        // lines above left in them.
        try {
            JSONObject jsonObject = new JSONObject(message.paramJson);
            String desc = jsonObject.optString("desc");
            String logo = jsonObject.optString("logo");
            contentText.setText(desc);
            Glide.with(activity).load((logo)).into(callIcon);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
