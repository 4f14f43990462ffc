/*
 * Renders a list of Adaptive Card JSON strings as ViewPager pages and turns taps on card actions
 * into calls on the AssistantUi host. The adapter keeps the JSON list and the current SVoiceModel.
 * Each instantiateItem builds a CardPageHolder, which adds its own RelativeLayout to the pager and
 * fills it with either a view reused from the shared ViewCache or a freshly rendered card. The
 * holder is also the card's action handler, so Submit and OpenUrl actions come back through it to
 * open a URL, post a deferred task or send a button click. setVoiceModel must be called before
 * pages are instantiated, because the holder reads the model id for its cache key.
 */
package com.galvonex.assistant.adapter.adaptive;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.ActivityAutoFinisher;
import com.galvonex.assistant.ViewCache;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.log.Logger;

import io.adaptivecards.objectmodel.AdaptiveCard;
import io.adaptivecards.objectmodel.BaseActionElement;
import io.adaptivecards.objectmodel.BaseCardElement;
import io.adaptivecards.renderer.AdaptiveCardRenderer;
import io.adaptivecards.renderer.RenderedAdaptiveCard;
import io.adaptivecards.renderer.actionhandler.ICardActionHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdaptiveCardPagerAdapter extends PagerAdapter {
    /**
     * A null or empty list gives a page count of zero.
     */
    private List<String> cardJsonList;

    private AssistantUi host;
    /**
     * Handed to each holder when it is created, so holders built before a later setVoiceModel keep
     * the model they were given.
     */
    private SVoiceModel voiceModel;

    AdaptiveCardPagerAdapter(AssistantUi host) {
        this.host = host;
    }

    void setVoiceModel(SVoiceModel model) {
        voiceModel = model;
    }

    /**
     * Only detaches the holder's layout from the pager. The card view inside it stays in ViewCache
     * and can be moved into a later holder.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof CardPageHolder) {
            container.removeView(((CardPageHolder)object).container);
        }
    }

    @Override
    public int getCount() {
        return ResourceUtils.isEmpty(cardJsonList) ? 0 : cardJsonList.size();
    }

    /**
     * Returns the holder rather than a view, so isViewFromObject must match the pager's child
     * against the holder's container.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        return new CardPageHolder(container, host, voiceModel, getCardJson(position), position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof CardPageHolder && view == ((CardPageHolder) object).container;
    }

    /**
     * The index must be below getCount. With a null or empty list this returns null, and the
     * holder then renders nothing.
     */
    public String getCardJson(int index) {
        return ResourceUtils.isEmpty(cardJsonList) ? null : cardJsonList.get(index);
    }

    public void setData(List<String> data) {
        cardJsonList = data;
    }

    /**
     * Owns one page's layout and serves as the ICardActionHandler for the card rendered in it, so
     * card actions carry this holder's host and voice model.
     */
    static final class CardPageHolder implements ICardActionHandler {
        RelativeLayout container;
        AssistantUi host;
        SVoiceModel voiceModel;

        CardPageHolder(ViewGroup parent, AssistantUi host, SVoiceModel voiceModel, String cardJson, int position) {
            this.host = host;
            container = new RelativeLayout(parent.getContext());
            this.voiceModel = voiceModel;
            final ViewPager.LayoutParams params = new ViewPager.LayoutParams();

            params.width = ViewPager.LayoutParams.MATCH_PARENT;
            params.height = ViewPager.LayoutParams.WRAP_CONTENT;

            ViewGroup oldParent = (ViewGroup) container.getParent();
            if (oldParent != null) {
                oldParent.removeView(container);
            }
            // The layout joins the pager inside the constructor, which is why destroyItem has to
            // remove it.
            parent.addView(container, params);
            ViewCache cache = ViewCache.getInstance();
            // Built from the model id and the page position, so each page of one reply gets its
            // own cache entry. voiceModel must be non-null here.
            String tagKey = cache.makeKey(voiceModel.getId(), position);
            View cachedView = cache.get(tagKey);
            // A cached view is reused only when its tag still equals the key. A missing view, a
            // missing tag or a different tag all lead to a fresh render.
            if (cachedView == null || cachedView.getTag() == null || !TextUtils.equals(tagKey, String.valueOf(cachedView.getTag()))) {
                // 重新构建卡片
                View card = createCardView(host, cardJson, this);
                // If rendering fails, the page stays an empty layout and nothing is cached, so the
                // next instantiation tries again.
                if (card != null) {
                    card.setTag(tagKey);
                    cache.put(tagKey, card);
                    container.addView(card);
                }
            } else {
                // A cached view can still sit in an earlier holder's layout. A View may have only
                // one parent, so it is detached first, or addView would throw
                // IllegalStateException.
                ViewGroup tmpParent = (ViewGroup) cachedView.getParent();
                if (tmpParent != null) {
                    tmpParent.removeView(cachedView);
                }
                container.addView(cachedView);
            }
        }

        /**
         * Returns null on empty JSON, a missing host or activity, a parse with no card, or any
         * exception from parsing or rendering. The holder is passed as the action handler so that
         * taps reach onAction.
         */
        private static View createCardView(AssistantUi ui, String json, CardPageHolder handler) {
            View view = null;
            try {
                if (!TextUtils.isEmpty(json) && ui != null && ui.getActivity() != null) {
                    // Parses with a fixed version argument. A null card skips rendering and leaves
                    // the result null.
                    AdaptiveCard card = AdaptiveCard.DeserializeFromString(json, "1.2").GetAdaptiveCard();
                    if (card != null) {
                        RenderedAdaptiveCard renderedCard = AdaptiveCardRenderer.getInstance()
                                .render(
                                        ui.getActivity(),
                                        ui.getActivity().getSupportFragmentManager(),
                                        card,
                                        handler,
                                        ui.getHostConfig()
                                );
                        if (renderedCard != null) {
                            view = renderedCard.getView();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Defers the action through the host, passing the action title along with the task, and
         * then dispatches it with showSelectText forced to true. With no host the action is
         * dropped.
         */
        private void dispatchSubmit(final BaseActionElement action,final String eventType, final String eventData, final JSONObject data, final boolean showLoading) {
            if (host != null) {
                host.postTask(action.GetTitle(), new Runnable() {
                    @Override
                    public void run() {
                        dispatchAction(eventType, eventData, data, voiceModel, true, showLoading);
                    }
                });
            }
        }

        /**
         * 响应 Submit action
         *
         * @param eventType      服务器数据action
         * @param eventData      服务器数据data
         * @param data           客户端数据
         * @param showSelectText 是否显示选中的文本
         * @param model          param model
         */
        private void dispatchAction(String eventType, String eventData, JSONObject data, SVoiceModel model, boolean showSelectText, boolean showLoading) {
            // All three values are required. A blank eventType, a blank eventData or a null model
            // drops the action.
            if (TextUtils.isEmpty(eventData)
                    || TextUtils.isEmpty(eventType)
                    || model == null) return;

            // Set when one of the special event types has handled the action, so that the generic
            // dispatch below is skipped.
            boolean customerConsumer = false;
            // 拍照、从相册选图
            if (TextUtils.equals("selectPic-galley", eventType)
                    || TextUtils.equals("selectPic-camera", eventType)) {
                customerConsumer = true;
                // Image picking sends a simple click without the selection-text and loading flags.
                ButtonClick simpleClick = ButtonClick.getSimpleButtonClick(model.getId(), eventType, eventData);
                host.sendButtonClick(simpleClick);
            } else if (TextUtils.equals("invoice-intent", eventType)) {
                customerConsumer = true;
                handleMiniProgram(eventData, data);
            }
            if (!customerConsumer) {
                ButtonClick commonClick = ButtonClick.getCommonButtonClick(model.getId(), eventType, eventData, showSelectText, showLoading);
                host.dispatchButtonClick(commonClick);
            }
        }

        /**
         * eventData must be a JSON object with a non-empty userName and path, or nothing happens.
         * A ${userKey} placeholder in path is replaced with the client data's userKey; for
         * example, path "p?k=${userKey}" with userKey "u1" becomes "p?k=u1". Malformed JSON is
         * only printed.
         */
        private void handleMiniProgram(String eventData, JSONObject data) {
            try {
                JSONObject eventObj = new JSONObject(eventData);
                int miniProgramType = eventObj.optInt("miniprogramType");
                String path = eventObj.optString("path");
                String id = eventObj.optString("userName");
                String userKey = null;
                if (data != null) {
                    userKey = data.optString("userKey");
                }
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(path)) {
                    if (userKey != null && !userKey.isEmpty()) {
                        // The regex escapes the dollar sign and the braces, so the placeholder is
                        // matched literally.
                        path = path.replaceAll("\\$\\{userKey\\}", userKey);
                    }
                    host.showErrorMessage(miniProgramType, path, id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 跳转 url
         *
         * @param url url
         */
        private void openUrl(String url) {
            // The container's context is cast to Activity, so the pager must live in an Activity
            // context. keepAlive comes from the model, and the finisher is given a true result
            // once routing returns.
            final ActivityAutoFinisher autoFinisher = new ActivityAutoFinisher((Activity) container.getContext());
            autoFinisher.setKeepAlive(voiceModel != null && voiceModel.isKeepAlive());
            SchemeRouter.route(container.getContext(), url, null, null);
            autoFinisher.onResult(true);
        }

        @Override
        public void onAction(BaseActionElement src, RenderedAdaptiveCard rendered) {
            // Only Action.Submit and Action.OpenUrl are handled. Other types are logged and
            // ignored.
            final String typeStr = src.GetElementTypeString();
            Logger.d("SuperCard", "onAction,typeStr=" + typeStr);

            // For Submit, a url in data wins over everything else. Otherwise showSelectText picks
            // the deferred dispatch through the host, and the fallback is an immediate dispatch
            // without selection text. For example, data with url "x" and showSelectText true just
            // opens "x".
            if (TextUtils.equals(typeStr, "Action.Submit")) {
                // The action is serialized back to JSON so that its data field can be read with
                // org.json.
                String jsonStr = src.SerializeToJsonValue().getString();
                if (TextUtils.isEmpty(jsonStr)) return;
                try {
                    final JSONObject jsonObject = new JSONObject(jsonStr);
                    final JSONObject data = jsonObject.optJSONObject("data");
                    // A Submit with no data object does nothing.
                    if (data == null) return;
                    final String eventType = data.optString("eventType");
                    final String eventData = data.optString("eventData");
                    final boolean showSelectText = data.optBoolean("showSelectText");
                    final boolean showLoading = data.optBoolean("showLoading");
                    final String url = data.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        openUrl(url);
                    } else if (showSelectText) {
                        dispatchSubmit(src, eventType, eventData, data, showLoading);
                    } else {
                        dispatchAction(eventType, eventData, data, voiceModel, false, showLoading);
                    }
                } catch (Exception e) {
                    // Any parse or dispatch exception is logged by its message and swallowed.
                    Logger.e(e.getMessage());
                }
            } else if (TextUtils.equals(typeStr, "Action.OpenUrl")) {
                // OpenUrl reads the top-level url of the serialized action. An empty url does
                // nothing.
                String jsonStr = src.SerializeToJsonValue().getString();
                if (TextUtils.isEmpty(jsonStr)) return;
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String url = jsonObject.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        openUrl(url);
                    }
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        }


        /**
         * Media callbacks only log.
         */
        @Override
        public void onMediaPlay(BaseCardElement src, RenderedAdaptiveCard rendered) {
            Logger.d("SuperCard", "onMediaPlay.");
        }

        @Override
        public void onMediaStop(BaseCardElement src, RenderedAdaptiveCard rendered) {
            Logger.d("SuperCard", "onMediaStop.");
        }
    }
}
