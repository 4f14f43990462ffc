/*
 * Holds the display settings for a title bar's title, two right-hand buttons and send/cancel
 * comment buttons, each as a TitleBarBtnParam with visibility, text, a base64 icon and a callback
 * id. Each button starts with a do-nothing click listener. armClickListener swaps the listeners of
 * the four non-null buttons for ones that answer the given JsResponse with that button's callback
 * id. Call it after the buttons and their callback ids are filled in, because each id is captured
 * when its listener is built.
 */
package com.dornemex.xuntong.lightapp.runtime.jsparams;

import android.view.View;

import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class DefHomeMainTitleBarWrapper implements IProguardKeeper {

    /**
     * 标题显示
     */
    public TitleBarBtnParam title;

    /**
     * 右侧1 显示
     */
    public TitleBarBtnParam firstRight;

    /**
     * sendComment 按钮显示
     */
    public TitleBarBtnParam sendComment;

    /**
     * cancelComment 显示
     */
    public TitleBarBtnParam cancelComment;

    /**
     * 右侧2 显示
     */
    public TitleBarBtnParam secondRight;

    public boolean showComment;

    /**
     * 标题栏按钮参数
     */
    public static class TitleBarBtnParam implements IProguardKeeper {
        /**
         * 消息未读个数
         */
        public int unReadCount = 0;                //消息未读个数

        public boolean visible;                //标题栏按钮是否显示

        public String text;                    //按钮文字

        public String iconBase64;             //标题栏按钮图片 base64

        public String callbackId;                 //回调id

        /**默认事件，如果callbackId不为空时，需重新赋值*/
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }


    /**
     * 回调触发，给JS传递callbackId
     *
     * @param response
     * @param callbackId
     * @return
     */
    private View.OnClickListener createTargetClickListener(final JsResponse response, final String callbackId) {
        // Every click builds a fresh JSON object and sends it through the same JsResponse, so one
        // response is dispatched again on each click.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // putOpt skips the key when callbackId is null, so a button without an id
                    // sends an empty object.
                    jsonObject.putOpt("callBackId", callbackId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The error field becomes "0" on the shared response before respond marks it
                // successful and dispatches it.
                response.setError("0");
                response.respond(jsonObject);
            }
        };
    }

    public void armClickListener(JsResponse response) {
        // 注册按钮事件
        if (firstRight != null) {
            // Only these four buttons are wired; the title keeps its default listener and
            // showComment is not consulted here.
            firstRight.clickListener = createTargetClickListener(response, firstRight.callbackId);
        }
        if (secondRight != null) {
            secondRight.clickListener = createTargetClickListener(response, secondRight.callbackId);
        }

        if (sendComment != null) {
            sendComment.clickListener = createTargetClickListener(response, sendComment.callbackId);
        }

        if (cancelComment != null) {
            cancelComment.clickListener = createTargetClickListener(response, cancelComment.callbackId);
        }
    }

}
