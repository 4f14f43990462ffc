/*
 * Opens a mini-program message's web page URL through SchemeRouter with the tapped view's context;
 * it keeps no state and needs no hub.
 */
package com.galvonex.im.chat.adapter.action;

import android.view.View;

import com.melvenix.android.util.SchemeRouter;
import com.galvonex.im.chat.entity.MiniProgramMsgEntity;

public class MiniProgramActionListener implements ChatMsgClickHub.JrmfRpActionListener {
    public void openMiniProgram(View view, MiniProgramMsgEntity entity) {
        SchemeRouter.openAppUrl(view.getContext(), entity.webpageUrl, null);
    }

    @Override
    public void dispatch(Object view, 
Object entity) {
        openMiniProgram((View) view, 
(MiniProgramMsgEntity) entity);
    }
}
