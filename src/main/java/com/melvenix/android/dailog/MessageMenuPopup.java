/*
 * A popup menu with five rows: scan, create session, invite, send to computer and a focus-push
 * toggle. Each row's click goes through onClick to one MenuActionListener callback, and the popup
 * then dismisses. The toggle label reflects the focus-push state read once at construction. The
 * invite row is hidden when the company is locked or the user is in personal space.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.ui.activity.focuspush.FocusPushRepository;

public class MessageMenuPopup extends PopupWindow implements View.OnClickListener {
    private MenuActionListener listener;
    private Context mContext;

    public MessageMenuPopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

        View mView = LayoutInflater.from(mContext).inflate(R.layout.newmessage_layout_menu, null);
        setContentView(mView);
        // Read only here, so the label does not follow state changes while this popup instance
        // lives.
        boolean isActived = FocusPushRepository.getInstance().isFocusPushActive();
        TextView textNotDisturbTv = mView.findViewById(R.id.tv_non_disturb);
        int resId = isActived ? R.string.exit_focus_push : R.string.focus_push_mode;
        textNotDisturbTv.setText(ResourceUtils.getString2(resId));


        mView.findViewById(R.id.ll_saoyisao).setOnClickListener(this);
        mView.findViewById(R.id.create_session).setOnClickListener(this);
        mView.findViewById(R.id.ll_invite).setOnClickListener(this);
        mView.findViewById(R.id.ll_send2computer).setOnClickListener(this);
        mView.findViewById(R.id.ll_non_disturb).setOnClickListener(this);

        // Either condition alone hides the invite row.
        boolean inviteItemGone = ActivityIntentTools.isCompanyLocked() || UserPrefs.isPersonalSpace();
        mView.findViewById(R.id.ll_invite).setVisibility(inviteItemGone ? View.GONE : View.VISIBLE);
        ((TextView) mView.findViewById(R.id.tv_invite)).setText(R.string.titlebar_popupwinodw_item_invente);
        mView.findViewById(R.id.ll_send2computer).setVisibility(View.VISIBLE);

    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Without a listener, a click only dismisses the popup.
        switch (v.getId()) {
            case R.id.create_session:
                if (null != listener) {
                    listener.onCreateSession();
                }
                break;
            case R.id.ll_saoyisao:
                if (null != listener) {
                    listener.onScan();
                }
                break;
            case R.id.ll_invite:
                if (null != listener) {
                    listener.onInvite();
                }
                break;
            case R.id.ll_non_disturb:
                if (null != listener) {
                    listener.onNonDisturb();
                }
                break;
            case R.id.ll_send2computer:
                if (null != listener) {
                    listener.onSendToComputer();
                }
                break;
            default:
                break;
        }
        // Runs after every click, including ids not matched above.
        dismiss();
    }

    public interface MenuActionListener {
        void onCreateSession();

        void onScan();

        void onInvite();

        void onNonDisturb();

        void onSendToComputer();

    }
}
