/*
 * Shows a full-screen popup over the activity with a feedback QR code image and a round header
 * icon. Tapping the root view closes it. Long-pressing the QR code opens a bottom dialog whose
 * choices either save the QR drawable through the search service or pass a fixed string to that
 * service's scan-result handler. The bottom dialog and its menu list are built on the first long
 * press and reused after that.
 */
package com.galvonex.search.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melvenix.android.dailog.DialogBottom;
import com.galvonex.common.util.BitmapSaver;
import com.galvonex.module.search.R;
import com.galvonex.search.base.SearchManager;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPopup extends PopupWindow {

    private Activity mActivity;
    private DialogBottom dialog;
    private List<Integer> menuItems;
    public FeedbackPopup(Activity activity, View contentView) {
        // Both dimensions are MATCH_PARENT, so the popup covers the window, and the last argument
        // makes it focusable, so it takes key input and the back key can close it.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.mActivity = activity;
        setAnimationStyle(R.style.m_search_pop_anim_style);

        bindViews(contentView);

    }

    private void bindViews(View contentView) {
        ImageView imageView = contentView.findViewById(R.id.feedback_qrcode_iv);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click also fires on the image.
                showActionDialog();
                return true;
            }
        });

        ImageView headerImageView = contentView.findViewById(R.id.feed_back_group_header_icon);
        // Decodes the icon resource and crops it to a round bitmap before showing it.
        headerImageView.setImageBitmap(BitmapSaver.toRoundBitmap(BitmapSaver.decodeResource(R.drawable.m_search_yun_icon)));

        contentView.findViewById(R.id.feedback_root).setOnClickListener(v -> dismiss());
    }

    private void showActionDialog() {
        // Built only once; later long presses reuse the same dialog and item list.
        if (dialog == null) {
            dialog = new DialogBottom(mActivity);
            menuItems = new ArrayList<>();
            menuItems.add(R.string.m_search_save_to_local);
            menuItems.add(R.string.m_search_btn_dialog_qrcode);
            menuItems.add(R.string.m_search_text_cancel);
        }
        bindDialogActions();
    }

    private void bindDialogActions() {
        // Called on every long press so the dialog shows again, each time with a fresh callback.
        // The callback gets the string resource id of the chosen item.
        dialog.showResIds(menuItems, res -> {
            // The dialog is closed before any action runs. The cancel item matches neither branch
            // below, so choosing it only closes the dialog.
            dialog.dismiss();
            if (res == R.string.m_search_save_to_local) {
                // The QR code is decoded fresh from resources each time and handed to the service
                // with a fixed file name.
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.m_search_feedback_qrcode);
                SearchManager.getService().saveBitmap(mActivity, bitmap, "feedback_group_qrcode.png");
            } else if (res == R.string.m_search_btn_dialog_qrcode) {
                SearchManager.getService().handleScanResult(mActivity, "https://links.example/s/feedback?function=profile&id=FEEDBACK_GROUP_ID");
            }
        });
    }

    public void show() {
        // Anchored to the activity's decor view and centered with no offset.
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
