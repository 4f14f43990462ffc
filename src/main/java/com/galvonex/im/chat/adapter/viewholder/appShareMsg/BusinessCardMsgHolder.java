/*
 * Binds a shared business-card message into a chat row. It shows a person's photo, name and a
 * footer built from job title, department and company, and passes the card to the supplied
 * callback on click. When no usable cached detail exists, it first renders the message's own
 * title, content and thumbnail. It then looks the person up by external id through an RxJava
 * subscription, caches the result, and rebinds only if the card view still carries the same
 * entity. The card view's tag holds the bound entity, and both the click handler and the lookup
 * result check read it.
 */
package com.galvonex.im.chat.adapter.viewholder.appShareMsg;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsByExtIdsRequest2;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsByExtIdsResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.im.chat.adapter.action.BusinessCardHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.appShareMsg.BusinessCardMsgEntity;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 其他应用分享消息
 */

public class BusinessCardMsgHolder extends ContentHolder {
    /**
     * Looked up once in the constructor from the item layout; cardView also carries the bound
     * entity as its tag.
     */
    private View cardView;
    private ImageView mIconView;
    private TextView nameView;
    private TextView footerView;

    private Activity mAct;
    /**
     * May be null, in which case card clicks do nothing.
     */
    private BusinessCardHandler.BusinessCardCallback cardClickListener;

    public BusinessCardMsgHolder(Activity act, View itemView,
                                 BusinessCardHandler.BusinessCardCallback clickListener) {
        super(itemView);
        this.mAct = act;
        this.cardClickListener = clickListener;
        cardView = itemView.findViewById(R.id.business_view);
        mIconView = itemView.findViewById(R.id.person_icon);
        nameView = itemView.findViewById(R.id.person_name);
        footerView = itemView.findViewById(R.id.chatting_share_footer_text);
    }

    /**
     * The entity is parsed before extUserId is read. A null entity or an empty extUserId returns
     * before any view is touched.
     */
    public void bindEntity(final BusinessCardMsgEntity entity, MsgViewContext viewContext) {
        if (entity == null) {
            return;
        }
        entity.parseParam();
        if (TextUtils.isEmpty(entity.extUserId)) {
            return;
        }

        // The click listener and the lookup result check both read this tag back, so it is set
        // before either can run.
        cardView.setTag(entity);
        cardView.setOnLongClickListener(viewContext.longClickListener);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardClickListener == null) {
                    return;
                }
                BusinessCardMsgEntity entity = (BusinessCardMsgEntity) v.getTag();
                cardClickListener.onBusinessCard(entity);
            }
        });
        getFrameHolder().setBubbleBackground(cardView, entity);

        PersonDetail pd = PersonCacheHelper.getInstance().getPersonDetail(entity.extUserId);
        // Uses the cached detail unless it is missing, or it is the current user's and has no
        // company name. For example, a cached current-user detail with an empty company_name takes
        // the fallback path and is fetched again.
        if (pd != null && (!Me.get().isCurrentMe(entity.extUserId) || !TextUtils.isEmpty(pd.company_name))) {
            bindDetail(pd, entity);
        } else {
            // Placeholder detail built from the message's title, content and thumbnail, so the
            // card shows something while the lookup runs.
            PersonDetail tmpDe = new PersonDetail();
            tmpDe.name = entity.title;
            tmpDe.department = entity.content;
            tmpDe.photoUrl = entity.thumbUrl;
            bindDetail(tmpDe, entity);

            RxThreads.subscribeAsync(new ObservableOnSubscribe<PersonDetail>() {
                @Override
                public void subscribe(ObservableEmitter<PersonDetail> emitter) throws Exception {
                    // Sends one external id as a JSON array string with getCrm set. Only the first
                    // returned person is used, and it is saved to the cache before it is emitted.
                    GetExtPersonsByExtIdsResponse response = new GetExtPersonsByExtIdsResponse();
                    GetExtPersonsByExtIdsRequest2 request = new GetExtPersonsByExtIdsRequest2();
                    request.getCrm = true;
                    JSONArray array = new JSONArray();
                    array.put(entity.extUserId);
                    request.extids = array.toString();
                    NetRequestSender.send(request, response);
                    if (response.isOk() && response.persons != null && !response.persons.isEmpty()) {
                        PersonDetail personDetail = response.persons.get(0).parserToPerson(null);
                        if (personDetail != null) {
                            PersonCacheHelper.getInstance().saveDetail(personDetail, true);
                            emitter.onNext(personDetail);
                        }
                    }

                    // Completes even when nothing was emitted, so a failed or empty response
                    // leaves the placeholder on screen.
                    emitter.onComplete();
                }
            }, new Consumer<PersonDetail>() {
                @Override
                public void accept(PersonDetail pd) throws Exception {
                    // The row may have been rebound to another message while the request ran.
                    // Comparing the tag by identity drops results meant for an earlier entity.
                    if (cardView.getTag() != entity) {
                        return;
                    }
                    bindDetail(pd, entity);
                }
            });
        }
    }

    /**
     * 绑定人员详情
     *
     * @param pd     用户详情
     * @param entity 消息实体
     */
    private void bindDetail(PersonDetail pd, BusinessCardMsgEntity entity) {
        if (pd == null) {
            return;
        }

        ImageLoaderUtils.displayImageForActivity(mAct, pd.photoUrl,
                mIconView, R.drawable.common_img_people);
        setTextOrEmpty(nameView, pd.name);
        // Valid job title, department and company are joined in that order with " | ". Job title
        // Engineer, an empty department and company Sales give "Engineer | Sales". When none is
        // valid, the bussiness_share_footer string is shown instead.
        List<String> footerContents = new ArrayList<>();
        if (!TextUtils.isEmpty(pd.jobTitle) && isValidText(pd.jobTitle)) {
            footerContents.add(pd.jobTitle);
        }
        if (!TextUtils.isEmpty(pd.department) && isValidText(pd.department)) {
            footerContents.add(pd.department);
        }
        if (!TextUtils.isEmpty(pd.company_name) && isValidText(pd.company_name)) {
            footerContents.add(pd.company_name);
        }

        footerView.setText(footerContents.isEmpty() ? mAct.getString(R.string.bussiness_share_footer)
                : TextUtils.join(" | ", footerContents));
    }

    private void setTextOrEmpty(TextView textView, String text) {
        if (!isValidText(text)) {
            text = "";
        }
        textView.setText(text);
    }

    /**
     * Treats the literal string "null" like an empty one, so such values never reach the screen.
     */
    private boolean isValidText(String text) {
        return !TextUtils.isEmpty(text) && !TextUtils.equals(text, "null");
    }


}
