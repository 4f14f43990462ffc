/*
 * Binds the system-message row of a chat list. bindEntity parses the entity's params and clears
 * the shared content layout, then chooses what to show by sysType. NAME_RECOGNITION and
 * MSG_TO_AGENDA messages use their card holders, and any other type gets the normal system-message
 * view filled by fillContent. fillContent sets the text, an optional logo, keyword links and
 * marked text. For the user's own withdrawn message that can be re-edited, it also shows an
 * underlined extra text that posts the original content back to the listener. The normal view and
 * both card holders are created once in the constructor and reused on every bind.
 */
package com.galvonex.im.chat.adapter.viewholder.systemMsg;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.galvonex.im.chat.adapter.action.MessageActionHandler;
import com.galvonex.im.chat.adapter.action.SystemMsgClickHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.viewholder.TextMsgHolder;
import com.galvonex.im.chat.entity.SystemMsgEntity;

public class SystemMsgHolder extends ContentHolder {

    private Activity activity;

    private LinearLayout contentLayout;
    private TextView contentText;
    private View sysMsgView;
    private ImageView icon;

    private SystemMsgClickHandler.SystemActionListener listener;
    private NameRecognitionHolder nameRecHolder;
    private AgendaMsgHolder agendaHolder;
    private TextView extraText;

    public SystemMsgHolder(Activity activity, View itemView, SystemMsgClickHandler.SystemActionListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;

        contentLayout = itemView.findViewById(R.id.system_content);
        // Inflated once and not attached. Only the default branch of bindEntity adds it to
        // contentLayout.
        sysMsgView = LayoutInflater.from(activity).inflate(R.layout.message_normal_system_msg, contentLayout, false);
        contentText = sysMsgView.findViewById(R.id.chatting_msg_item_tv_systemmsg);
        icon = sysMsgView.findViewById(R.id.chatting_msg_item_system_icon);
        extraText = sysMsgView.findViewById(R.id.extra_text);

        // Both card holders and the normal view target contentLayout. Only one is attached at a
        // time, because bindEntity clears the layout first.
        nameRecHolder = new NameRecognitionHolder(activity, contentLayout);
        agendaHolder = new AgendaMsgHolder(activity, contentLayout);

    }

    private void fillContent(final SystemMsgEntity entity, MsgViewContext viewContext) {
        contentText.setTag(entity);
        contentText.setText(entity.content);
        // The size is reset to fs8 on every bind because a previous red-packet message may have
        // enlarged it. Without the reset, a reused view would keep the larger size.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(R.dimen.common_font_fs8));
        icon.setVisibility(View.GONE);

        // Without paramJson, only the plain text is shown: no icon, links or marks, and extraText
        // stays hidden.
        if (entity.paramJson == null) return;
        if (!TextUtil.isEmpty(entity.logo)) {
            icon.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageWithDefault(activity, entity.logo, icon, 0);
        }


        int keywordsColor = 0;
        try {
            // An empty color falls back to "#f35959". A string that cannot be parsed falls back to
            // the fc4 resource color.
            keywordsColor = Color.parseColor(StringUtils2.isNullOrEmpty(entity.color) ? "#f35959" : entity.color);
        } catch (Exception e) {
            keywordsColor = contentText.getContext().getResources().getColor(R.color.fc4);
        }
        // Content that contains the multexpression_item_redpaper string and has msgType 0 is shown
        // in the larger fs5 size.
        if (entity.content.contains(activity.getString(R.string.multexpression_item_redpaper))
                && entity.msgType == 0) {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getResources().getDimension(R.dimen.common_font_fs5));
        }
        // A click on any keyword calls the listener with the whole entity. The clicked URL is not
        // passed on.
        ActivityUtils.setLinkPatternSafe(contentText, entity.content, entity.keyword,
                new UrlClickableSpan.SpanClickListener() {
                    @Override
                    public void onClick(String keywordUrl) {
                        if (listener != null) {
                            listener.onSystemMsgClick(entity);
                        }
                    }
                }, keywordsColor, false);
        // This local variable shadows the field. It holds the text that setLinkPatternSafe just
        // produced, with its spans.
        CharSequence contentText = this.contentText.getText();
        MessageActionHandler handler = new MessageActionHandler(activity, viewContext.groupId,viewContext.group);
        // The linked text is wrapped in a SpannableString, which carries its spans into
        // buildMarkedText, and the marked result replaces the view's text.
        SpannableString spanText = TextMsgHolder.buildMarkedText(entity, new SpannableString(contentText), R.color.fc32, this.contentText, 0, handler.actionListener,false);
        this.contentText.setText(spanText);


        // The re-edit link appears only when all three hold: the sender is the current user, the
        // type is withdrawMsg, and the message can still be re-edited.
        if(Me.get().isCurrentMe(entity.fromUserId)
                && TextUtils.equals(entity.sysType, "withdrawMsg")
                && MessageUtils.isMsgCanReEdit(entity)){
            extraText.setVisibility(View.VISIBLE);
            extraText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            extraText.getPaint().setAntiAlias(true);
            extraText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.postEvent(entity.originContent,entity.paramJson);
                    }
                }
            });
        }
    }

    public void bindEntity(SystemMsgEntity entity, int position, MsgViewContext viewContext) {
        if (entity == null) return;
        // Params are parsed on every bind, before the sysType branch and the fill methods read the
        // entity.
        entity.parseParam();
        // Reset on every bind because fillContent can only make it visible.
        extraText.setVisibility(View.GONE);
        // Detaches whatever view an earlier bind attached. Without this, show or addView below
        // would throw on a view that still has a parent.
        contentLayout.removeAllViews();
        if (TextUtils.equals(entity.sysType, "NAME_RECOGNITION")) {
            nameRecHolder.show(entity);
        }else if(TextUtils.equals(entity.sysType,"MSG_TO_AGENDA")){
            agendaHolder.show(entity);
        } else {
            contentLayout.addView(sysMsgView);
            contentLayout.requestLayout();
            fillContent(entity,viewContext);
        }
    }

}
