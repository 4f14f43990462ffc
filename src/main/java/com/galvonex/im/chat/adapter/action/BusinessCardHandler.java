/*
 * Opens the link behind a business-card chat message through SchemeRouter. The listener returns
 * early without a chat context, a live activity or a message, and opens only links that
 * SchemeRouter accepts as cloudhub scheme.
 */
package com.galvonex.im.chat.adapter.action;

import android.text.TextUtils;

import com.melvenix.android.util.SchemeRouter;
import com.galvonex.im.chat.entity.appShareMsg.BusinessCardMsgEntity;

public class BusinessCardHandler {
    private ChatMsgClickHub chatContext;

    public BusinessCardHandler(ChatMsgClickHub chatContext) {
        this.chatContext = chatContext;
    }

    public interface BusinessCardCallback {
        void onBusinessCard(BusinessCardMsgEntity businessCardMsgEntity);
    }

    public BusinessCardCallback listener = new BusinessCardCallback() {
        @Override
        public void onBusinessCard(BusinessCardMsgEntity msgEntity) {
            if (null == chatContext) {
                return;
            }
            if (chatContext.mActivity == null || chatContext.mActivity.isFinishing()) {
                return;
            }
            if (msgEntity == null) {
                return;
            }
            if (TextUtils.isEmpty(msgEntity.webpageUrl)) {
                // 跳转判断信息不全，进行转换
                msgEntity.parseParam();
            }
            // Any link that fails this check, even after parseParam, is ignored.
            if (SchemeRouter.isCloudhubScheme(msgEntity.webpageUrl)) {
                SchemeRouter.openUri(chatContext.mActivity, msgEntity.webpageUrl, null);
            }
        }
    };
}
