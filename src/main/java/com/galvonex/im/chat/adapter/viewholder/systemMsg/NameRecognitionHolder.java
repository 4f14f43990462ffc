/*
 * Builds a card for a system message inside a given parent layout. The card shows the entity's
 * logo, content text with clickable keyword spans, one body row per line of text, and a row of
 * buttons. show attaches the card and then binds it. Each bind clears the body and button areas,
 * so a reused holder does not pile up views. The ids of highlighted keywords are appended to each
 * button's uri in its view tag. When a button is clicked, an http(s) uri is sent as a request with
 * those ids, and other app schemes are routed inside the app. After that, the button's goto URL is
 * opened. A successful "delete" action removes currentEntity, the entity most recently passed to
 * show.
 */
package com.galvonex.im.chat.adapter.viewholder.systemMsg;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.im.chat.entity.SystemMsgEntity;
import com.galvonex.im.chat.entity.sysmsg.SysButton;
import com.galvonex.im.chat.entity.sysmsg.SysKeyword;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.view.YZJTextView;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.JsJsonRequest;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public class NameRecognitionHolder {


    private Activity activity;
    /**
     * Set by show before binding. The success callback in requestAction reads it when the response
     * arrives, so it names whatever entity was shown last at that moment.
     */
    private SystemMsgEntity currentEntity;
    private ViewGroup parentGroup;

    private View rootView;
    private YZJTextView nameContent;
    private LinearLayout buttonLayout, bodyLayout;
    private ImageView nameIcon;
    private LayoutInflater mLayoutInflater;
    private View divider;

    /**
     * Horizontal padding in pixels, equal to 17dp, applied to the button views in addButtons.
     */
    private int margin;

    /**
     * Keyword clicks go through the same handler as buttons but with no action, so a successful
     * request from a keyword never triggers a delete.
     */
    private UrlClickableSpan.SpanClickListener textClickListener = new UrlClickableSpan.SpanClickListener() {
        @Override
        public void onClick(String keywordUrl) {
            handleTextClick(keywordUrl, null);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views bound without a tag are ignored. addButtons always sets one.
            if (v.getTag() == null) {
                return;
            }
            // The tag holds the button uri followed by ",id" for each keyword id, which
            // requestAction splits apart again.
            String uri = (String) v.getTag();
            String action = v.getTag(R.id.sys_button_action) != null ?
                    (String) v.getTag(R.id.sys_button_action):null;
            String trueUrl = v.getTag(R.id.sys_button_goto) != null ?
                    (String) v.getTag(R.id.sys_button_goto):null;
            // The request or in-app route runs first, then the goto URL is opened right away.
            // Opening does not wait for the request's response.
            handleTextClick(uri, action);
            openUrl(trueUrl);

        }
    };

    public NameRecognitionHolder(Activity activity, ViewGroup parentGroup) {
        margin = ImageCaptureUtil.dip2px(MelvenixApplication.getContext(), 17);
        // Inflated with attachToRoot false. The view only joins parentGroup when show is called.
        rootView = LayoutInflater.from(activity).inflate(R.layout.message_name_recognition_system_msg, parentGroup, false);
        this.parentGroup = parentGroup;
        this.activity = activity;
        nameIcon = rootView.findViewById(R.id.name_icon);
        nameContent = rootView.findViewById(R.id.name_content);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        bodyLayout = rootView.findViewById(R.id.name_body);
        divider = rootView.findViewById(R.id.line);
        mLayoutInflater = LayoutInflater.from(activity);
    }

    private void bindNameRecognition(SystemMsgEntity entity){


        // The logo is loaded outside the try block, so it is shown even if a later binding step
        // throws.
        ImageLoaderUtils.displayPeopleImage(activity, entity.logo, nameIcon);
        // Any exception during the steps below is printed and the remaining steps are skipped. For
        // example, the buttons can stay hidden.
        try {
            nameContent.setText(entity.content);
            // The body and button areas are cleared and hidden on every bind, because the same
            // holder is reused. fillBody and addButtons make them visible again only when there is
            // data.
            bodyLayout.removeAllViews();
            bodyLayout.setVisibility(View.GONE);
            fillBody(entity.body);
            buttonLayout.removeAllViews();
            buttonLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // When there are keywords, the spanned text replaces the plain text set above. When
            // there are none, the result is null, which addButtons treats as an empty id list.
            List<String> idList = highlightKeywords(entity.sysKeywords, entity.content);
            addButtons(entity.sysButtons, idList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //http(s)地址发请求，其他的按应用内scheme打开
    private void handleTextClick(String text, String fromAction) {
        // Text that is empty, or that is neither http(s) nor a cloudhub scheme, is silently
        // ignored.
        if (TextUtils.isEmpty(text)) return;
        if (text.startsWith("http://") || text.startsWith("https://")) {
            //这个地方不处理一般直接跳转的逻辑,比如点击刷新操作
            requestAction(text, fromAction);
        } else if (SchemeRouter.isCloudhubScheme(text)) {
            SchemeRouter.openAppUrl(activity, text, null);
        }
    }

    private void requestAction(String url, final String fromAction) {
        if (TextUtils.isEmpty(url)) return;
        try {
            String[] strings = url.split(",");
            JsJsonRequest request = new JsJsonRequest(strings[0], null);
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 1; i < strings.length; i++) {
                array.put(strings[i]);
            }
            jsonObject.put("id", array.toString());
            request.setPureJSON(jsonObject.toString());
            Map<String, String> headers = new HashMap<>();
            String openToken = NetworkConfig.getInstance().getOpenToken();
            // The openToken header is added only when a non-empty token exists. Otherwise no
            // headers are set on the request.
            if (openToken != null && !openToken.isEmpty()) {
                headers.put("openToken", openToken);
                request.setHeaders(headers);
            }
            // The response is handled on the main thread. Only a successful response with the
            // action "delete" does anything, and that step requires activity to be a ChatActivity.
            NetworkManager.getInstance().observe(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<Object>>() {
                        @Override
                        public void accept(Response<Object> response) throws Exception {
                            if(response.isSuccess()){
                                if(TextUtils.equals(fromAction, "delete")){
                                    ((ChatActivity)activity).deleteMessageOnServer(currentEntity);
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void fillBody(String body) {
        if (TextUtils.isEmpty(body)) return;
        bodyLayout.setVisibility(View.VISIBLE);
        // Each line becomes one row, so "a\nb" gives two rows. String.split drops trailing empty
        // strings, so "a\n" gives a single row.
        String[] texts = body.split("\n");
        for (String s : texts) {
            View view = mLayoutInflater.inflate(R.layout.name_rec_body_item, buttonLayout, false);
            YZJTextView textView = view.findViewById(R.id.name_rec_body_item_tv);
            textView.setText(s);
            bodyLayout.addView(view);
        }
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        // Unlike handleTextClick, an http(s) URL here is opened in the web view instead of being
        // sent as a request.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WebLauncher.openUrl(activity, url);
        } else if (SchemeRouter.isCloudhubScheme(url)) {
            SchemeRouter.openAppUrl(activity, url, null);
        }
    }

    private List<String> highlightKeywords(List<SysKeyword> keywords, String content) throws Exception {
        // Returning null leaves nameContent with the plain text set during binding.
        if (TextUtils.isEmpty(content) || keywords == null || keywords.size() == 0) return null;

        List<String> idList = new ArrayList<>();
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(content);
        for (SysKeyword keyword : keywords) {
            //添加到id列表里面
            if (keyword == null || TextUtils.isEmpty(keyword.keyword)) continue;
            // The id is recorded even if the keyword is not found in content, so it is still
            // appended to every button tag.
            idList.add(keyword.id);
            // Only the first occurrence is highlighted. In "Is Li Li?", the keyword "Li" starts at
            // 3 and the span covers indices 3 to 5.
            int start = content.indexOf(keyword.keyword);
            if (start < 0) continue;
            // An empty color gives 0. An unparseable color string makes parseColor throw, which
            // ends binding in bindNameRecognition's catch before any buttons are added.
            int color = TextUtils.isEmpty(keyword.color) ? 0 : Color.parseColor(keyword.color);
            strBuilder.setSpan(new UrlClickableSpan(keyword.uri, color, textClickListener, false),
                    start, keyword.keyword.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        nameContent.setText(strBuilder);
        // The movement method lets the keyword spans receive clicks.
        nameContent.setYZJMovementMethod(YZJTextView.YZJMovementHandler.create());
        return idList;
    }

    private void addButtons(List<SysButton> buttons, List<String> idList) throws Exception {
        // With no buttons, the button layout and the divider stay hidden from the bind.
        if (buttons == null || buttons.size() == 0) return;
        if (idList == null) idList = new ArrayList<>();
        buttonLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        int index = 0;
        int count = 0;
        // Only valid buttons are counted, so the last one can still be found when null or unnamed
        // entries are skipped. For [A, null, B], count is 2 and B gets index 1, which equals count
        // - 1.
        for (SysButton b : buttons) {
            if (b != null && !TextUtils.isEmpty(b.name)) count++;
        }
        for (SysButton button : buttons) {
            //添加相应的按钮,同时设置相应的tag
            if (button == null || TextUtils.isEmpty(button.name)) continue;
            View view = mLayoutInflater.inflate(R.layout.name_rec_item, buttonLayout, false);
            YZJTextView textView = view.findViewById(R.id.name_button);
            // The last button keeps its own right padding and uses the fc5 color. Every other
            // button gets 17dp padding on both sides and the fc2 color.
            if (index == count - 1) {
                view.setPadding(margin, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                textView.setTextColor(activity.getResources().getColor(R.color.fc5));
            } else {
                view.setPadding(margin, view.getPaddingTop(), margin, view.getPaddingBottom());
                textView.setTextColor(activity.getResources().getColor(R.color.fc2));
            }
            textView.setText(TextUtils.isEmpty(button.name) ? "" : button.name);
            //添加到相应的tag里面
            String tag = button.uri;
            for (String id : idList) {
                tag += (","+id);
            }
            textView.setTag(tag);
            textView.setTag(R.id.sys_button_action,button.action);
            textView.setTag(R.id.sys_button_goto,button.gotoUrl);
            textView.setOnClickListener(clickListener);
            buttonLayout.addView(view);
            index++;
        }
    }

    public void show(SystemMsgEntity entity) {
        this.currentEntity = entity;
        // A view that already has a parent cannot be added again, so the caller must clear
        // parentGroup first. SystemMsgHolder.bindEntity does this before calling show.
        parentGroup.addView(rootView);
        parentGroup.requestLayout();
        bindNameRecognition(entity);
    }
}
