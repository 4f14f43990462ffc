/*
 * Renders an adaptive card inside a text-message row and routes the card's actions. bindMessage
 * first lets the text holder bind, then finds the card frames and hides them. It shows them again
 * only when the activity is an AppCompatActivity and the entity has a non-empty card string, which
 * is parsed as schema 1.2 and rendered with a host config into the container. Each rendered card
 * gets its own CardActionHandler, which turns Submit actions into either a URL to open or a robot
 * button-click request, and opens OpenUrl actions directly.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.helper.AssistantCardHelper;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.im.chat.adapter.action.MessageActionHandler;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.AdaptiveCardMsgEntity;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.PlatformRobotButtonClickRequest;

import io.adaptivecards.objectmodel.ActionType;
import io.adaptivecards.objectmodel.AdaptiveCard;
import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.BaseCardElement;
import io.adaptivecards.objectmodel.HostConfig;
import io.adaptivecards.objectmodel.ParseResult;
import io.adaptivecards.renderer.AdaptiveCardRenderer;
import io.adaptivecards.renderer.RenderedAdaptiveCard;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自适应卡片的消息
 */

public class AdaptiveCardMsgHolder extends TextMsgHolder {
    /**
     * Holds the rendered card view; it is emptied and refilled on each bind that gets past the
     * checks below.
     */
    private FrameLayout cardContainer;
    private ViewGroup outerFrame;

    public AdaptiveCardMsgHolder(Activity activity,
                                 View view,
                                 MessageActionHandler.ContentActionListener listener) {
        super(activity, view, listener);
    }

    public void bindMessage(AdaptiveCardMsgEntity entity, MsgViewContext viewContext) {
        super.bindMessage(entity, viewContext);
        // Both frames are looked up on every bind through the frame holder rather than once in the
        // constructor.
        outerFrame = getFrameHolder().itemView.findViewById(R.id.fl_adaptive_card_outer_frame);
        cardContainer = getFrameHolder().itemView.findViewById(R.id.fl_adaptive_card);
        // Layouts without the outer frame get no card and keep only the text binding done above.
        if (outerFrame == null) {
            return;
        }
        // Hidden first, so a recycled row does not keep showing a previous message's card when any
        // of the checks below return early.
        outerFrame.setVisibility(View.GONE);


        // The renderer needs a support FragmentManager, which only an AppCompatActivity provides.
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }

        // Runs before cardStr is read by the emptiness check.
        entity.parseAdaptiveCardParams();

        if (TextUtils.isEmpty(entity.cardStr)) {
            return;
        }

        outerFrame.setVisibility(View.VISIBLE);

        // Removes any card view left from a previous bind before a new one is added.
        cardContainer.removeAllViews();
        View adaptiveCardView = null;
        ParseResult parseResult = null;
        try {
            // An IOException leaves parseResult null, so the container stays empty while the outer
            // frame remains visible.
            parseResult = AdaptiveCard.DeserializeFromString(entity.cardStr, "1.2");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (parseResult != null) {
            AdaptiveCard card = parseResult.GetAdaptiveCard();
            if (card != null) {
                FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
                CardActionHandler cardHandler = new CardActionHandler(activity);
                // One handler per card, so actions from this card reach this entity and activity.
                cardHandler.bindActivity(activity, entity);
                HostConfig config = AssistantCardHelper.getHostConfig(activity);
                RenderedAdaptiveCard renderCard = AdaptiveCardRenderer.getInstance()
                        .render(activity, fm, card, cardHandler, config);
                if (renderCard != null) {
                    adaptiveCardView = renderCard.getView();
                }
            }
        }
        if (adaptiveCardView != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the card takes the full container width
            // and its own content height.
            cardContainer.addView(adaptiveCardView, -1, -2);
        }
    }

    /**
     * Receives actions from one rendered card. cardEntity must be set through bindActivity before
     * a Submit action arrives, because onAction reads its ids.
     */
    static class CardActionHandler implements ICardActionHandler {
        /**
         * Held weakly so the handler does not keep a finished activity alive.
         */
        private WeakReference<Activity> activityRef;
        private AdaptiveCardMsgEntity cardEntity;

        CardActionHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Replaces the activity reference made in the constructor and attaches the entity whose
         * ids go into robot requests.
         */
        void bindActivity(Activity activity, AdaptiveCardMsgEntity cardEntity) {
            activityRef = new WeakReference<>(activity);
            this.cardEntity = cardEntity;
        }

        @Override
        public void onAction(BaseActionElement element, RenderedAdaptiveCard renderedCard) {
            // Actions are dropped once the activity has been collected or destroyed.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            String url = null;
            if (element.GetElementType() == ActionType.Submit) {
                String data = AssistantCardHelper.getSubmitData(element);
                JSONObject json = null;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        json = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Empty submit data or unparsable JSON ends handling here.
                if (json == null) {
                    return;
                }
                // Submit data with a non-empty "url" is opened like an OpenUrl action; without it,
                // the action becomes a robot button click.
                url = json.optString("url");
                if (TextUtils.isEmpty(url)) {
                    String robotId = null;
                    // The forwarding person's id is preferred. For example, if forwardPersonId is
                    // not a bot id but fromUserId is, fromUserId is used; if neither is a bot id,
                    // no request is sent.
                    if (IdCheckUtils.isBotId(cardEntity.forwardPersonId)) {
                        robotId = cardEntity.forwardPersonId;
                    } else if (IdCheckUtils.isBotId(cardEntity.fromUserId)) {
                        robotId = cardEntity.fromUserId;
                    }

                    if (!TextUtils.isEmpty(robotId)) {
                        String action = json.optString("eventType");
                        JSONObject params = json.optJSONObject("eventData");
                        // eventType and eventData from the submit JSON are sent with the group id
                        // and click id, and a missing eventData object is passed as null.
                        PlatformRobotButtonClickRequest request = new PlatformRobotButtonClickRequest(cardEntity.groupId,
                                robotId, cardEntity.clickId, action, params, null);
                        NetworkManager.getInstance().enqueue(request);
                    }
                    // Returns whether or not a robot was found, so a url-less submit never opens a
                    // URL.
                    return;
                }
            } else if (element.GetElementType() == ActionType.OpenUrl) {
                url = AssistantCardHelper.getOpenUrl(element);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
            } else {
                // Any other action type is ignored.
                return;
            }
            // Reached only with a non-empty url from either the Submit or the OpenUrl branch.
            SchemeRouter.openUrl(activityRef.get(), url, null);
        }

        @Override
        public void onMediaPlay(BaseCardElement mediaElement, RenderedAdaptiveCard renderedCard) {
            // Media playback is not handled.
        }

        @Override
        public void onMediaStop(BaseCardElement mediaElement, RenderedAdaptiveCard renderedCard) {
            // Media playback is not handled.
        }
    }
}
