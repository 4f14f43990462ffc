/*
 * Previews a check-in share card and, on demand, builds the image to share. initViews fills the
 * preview from the alert part of the AlertInfo. Tapping the share button shows a spinner and
 * starts a background request for a base bitmap by shareId. drawShareImage then paints the share
 * part's time, lines, divider, tip and author onto that bitmap. On success the dialog closes and
 * passes the bitmap to ShareListener.onShared; on failure a toast appears and the button is
 * enabled again. The close icon dismisses and calls onCancel.
 */
package com.galvonex.checkin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.domain.AttendanceTip;
import com.galvonex.checkin.request.DAttendSharedImgRequest;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.io.IOException;
import java.io.InputStream;

public class ShareDialog extends Dialog implements View.OnClickListener {

    public interface ShareListener {

        void onShared(Bitmap sharedBitmap);

        void onCancel();
    }


    private RelativeLayout shareButton;
    private TextView shareText;
    private ProgressBar loadingBar;

    private String imageUrl;

    private ShareListener listener;
    private String shareId;
    private AttendanceTip.AlertInfo alertInfo;


    /**
     * Cast to Activity in initViews for screen metrics, so openShareDialog must be given an
     * Activity context.
     */
    private Context context;

    private ShareDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Draws the divider asset at x = 88 and returns its height, so the caller can move below it.
     * If the asset cannot be opened, it logs and returns 0, which adds no space. The finally block
     * recycles the decoded bitmap and closes the stream. Recycling after drawing leaves the canvas
     * bitmap unaffected, because the pixels are already drawn into it.
     */
    private int drawDivider(Canvas canvas, int startY) {
        Bitmap dividerBmp = null;
        InputStream dividerStream = null;
        try {
            dividerStream = getContext().getAssets().open("checkin/ic_divider_checkin_share.png");
            dividerBmp = BitmapFactory.decodeStream(dividerStream);
            canvas.drawBitmap(dividerBmp, 176 / 2, startY, null);
            return dividerBmp.getHeight();
        } catch (IOException e) {
            Logger.e(e.getMessage());
        } finally {
            if (dividerBmp != null && !dividerBmp.isRecycled()) {
                dividerBmp.recycle();
            }
            if (dividerStream != null) {
                try {
                    dividerStream.close();
                } catch (IOException e) {
                    Logger.e(e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Lays out the text in a StaticLayout of the given width and draws it at (88, startY); save
     * and restore keep the translation from affecting later draws. Returns the last line's
     * baseline, measured from the layout top, so the caller's next gap starts from that baseline
     * rather than from the bottom of the text.
     */
    private int drawLeftText(CharSequence charSequence, Canvas canvas, TextPaint textPaint, int width, int startY) {
        StaticLayout staticLayout = new StaticLayout(charSequence, textPaint, width
                , Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        int startX = 176 / 2;
        canvas.translate(startX, startY);
        staticLayout.draw(canvas);
        canvas.restore();
        return staticLayout.getLineBaseline(staticLayout.getLineCount() - 1);
    }

    /**
     * Like drawLeftText, but ALIGN_OPPOSITE pushes each line to the right edge of the box. That
     * edge is at x = 88 + width, which is the canvas width minus 88.
     */
    private int drawRightText(CharSequence charSequence, Canvas canvas, TextPaint textPaint, int width, int startY) {
        StaticLayout staticLayout = new StaticLayout(charSequence, textPaint, width
                , Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
        canvas.save();
        int startX = 176 / 2;
        canvas.translate(startX, startY);
        staticLayout.draw(canvas);
        canvas.restore();
        return staticLayout.getLineBaseline(staticLayout.getLineCount() - 1);
    }


    /**
     * Returns without showing if the context is finishing. Data and listener are set before
     * show(), since show() runs onCreate and initViews, which read them. The transparent
     * background is set afterward, once the window exists.
     */
    public static void openShareDialog(Context context, AttendanceTip.AlertInfo alertInfo, String imgUrl, String shareId, ShareListener listener) {
        if(ActivityUtils.isContextFinishing(context)) {
            return;
        }
        ShareDialog dialog = new ShareDialog(context);
        dialog.setData(alertInfo, imgUrl, shareId);
        dialog.setListener(listener);
        dialog.show();
        ((Dialog) dialog).getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AnalyticsUtils.trackEvent("signin_record_jiabanshare");
    }

    /**
     * Paints onto the passed bitmap in place, so it must be mutable or the Canvas constructor
     * throws. endY tracks the top of the next block: it starts at 160, and each block adds a gap
     * and then the returned baseline. With three description lines, for example, the gap is 36
     * before the first (size 40) and 18 before each of the others (size 32). Then come 64 before
     * the divider, 30 before the tip and 22 before the author. Text width is the canvas width
     * minus 176, leaving 88 px on each side.
     */
    private void drawShareImage(Bitmap bitmap, AttendanceTip.Alert dAttendShare) throws Exception {
        Canvas canvas = new Canvas(bitmap);
        int textWidth = canvas.getWidth() - 176;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        int endY = 0;
        // 绘制标题
        textPaint.setTextSize(75);
        endY += 160;
        endY += drawLeftText(dAttendShare.getClockInTime(), canvas, textPaint, textWidth, endY);
        // 绘制描述
        for (int i = 0, ii = dAttendShare.getCeilText().size(); i < ii; i++) {
            String ceilText = dAttendShare.getCeilText().get(i);
            if (i == 0) {
                textPaint.setTextSize(40);
                endY += 36;
            } else {
                textPaint.setTextSize(32);
                endY += 18;
            }
            endY += drawLeftText(ceilText, canvas, textPaint, textWidth, endY);
        }
        // 绘制分割线
        endY += 64;
        endY += drawDivider(canvas, endY);
        // 绘制激励语
        textPaint.setTextSize(40);
        endY += 30;
        endY += drawLeftText(alertInfo.getShare().getTipsText(), canvas, textPaint, textWidth, endY);
        // 绘制落款
        textPaint.setTextSize(32);
        textPaint.setColor(Color.WHITE);
        endY += 22;
        // The author's height is not added, as nothing is drawn below it.
        drawRightText(alertInfo.getShare().getTipsAuthor(), canvas, textPaint, textWidth, endY);
    }

    private void setListener(ShareListener listener) {
        this.listener = listener;
    }

    private void setData(AttendanceTip.AlertInfo alertInfo, String imgUrl, String shareId) {
        this.alertInfo = alertInfo;
        this.imageUrl = imgUrl;
        this.shareId = shareId;
    }

    /**
     * The pressed state is listed first, because a ColorStateList takes the first match, and uses
     * the Integer.MAX_VALUE color int; every other state uses the fc6 color resource.
     */
    private void applyTextColor() {
        int[] colors = new int[]{Integer.MAX_VALUE, getContext().getResources().getColor(R.color.fc6)};
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        shareText.setTextColor(colorStateList);
    }

    /**
     * Runs the network request and the drawing in BackgroundTask.run, then handles the result in
     * onSuccess or onFailure. errorMessage is set just before each throw so onFailure can show the
     * matching string, falling back to toast_88 when it is null. An OutOfMemoryError while drawing
     * is caught separately and gets its own message.
     */
    private void requestShareImage() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Void>() {

            private String errorMessage;
            private Bitmap shareBitmap;

            @Override
            public void run(Void s) throws AbsException {
                DAttendSharedImgRequest request = new DAttendSharedImgRequest(shareId, null);
                Response response = NetworkManager.getInstance().performRequest(request);
                if (!response.isSuccess()) {
                    errorMessage = ResourceUtils.getString2(R.string.ext_582);
                    throw new AbsException(errorMessage, response.getError());
                }
                try {
                    // The response result is cast to Bitmap; a failing cast or a drawing error
                    // falls into the generic Exception branch.
                    shareBitmap = (Bitmap) response.getResult();
                    drawShareImage(shareBitmap,alertInfo.getShare());
                } catch (OutOfMemoryError e) {
                    errorMessage = ResourceUtils.getString2(R.string.ext_583);
                    throw new AbsException(errorMessage);
                } catch (Exception e) {
                    errorMessage = ResourceUtils.getString2(R.string.ext_584);
                    throw new AbsException(errorMessage, e);
                }
                if (shareBitmap == null) {
                    errorMessage = ResourceUtils.getString2(R.string.ext_585);
                    throw new AbsException(errorMessage);
                }
            }

            @Override
            public void onSuccess(Void s) {
                // Dismisses first, then hands the drawn bitmap to the listener.
                dismiss();
                listener.onShared(shareBitmap);
            }

            @Override
            public void onFailure(Void v, AbsException exception) {
                ToastUtils2.showToast(getContext(), errorMessage == null ? ResourceUtils.getString2(R.string.toast_88) : errorMessage);
                Logger.e(exception.getMessage());
                // true means loading is over: the share button is enabled again, so the user can
                // retry.
                setLoading(true);
            }

        });
    }


    /**
     * With isLoadingOver true, the share text shows and the button is enabled. With false, the
     * button is disabled and the text is swapped for the progress bar, which blocks repeat taps
     * while a request runs.
     */
    private void setLoading(boolean isLoadingOver) {
        if (isLoadingOver) {
            shareButton.setEnabled(true);
            shareText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        } else {
            shareButton.setEnabled(false);
            shareText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        TextView txtTime = (TextView) findViewById(R.id.time);
        TextView txtDesc = (TextView) findViewById(R.id.desc);

        TextView txtWord = (TextView) findViewById(R.id.word);
        TextView txtAuthor = (TextView) findViewById(R.id.author);

        RelativeLayout rl_content_root = (RelativeLayout) findViewById(R.id.rl_content_root);

        shareButton = (RelativeLayout) findViewById(R.id.btn_share);
        shareText = (TextView) findViewById(R.id.text_share);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        shareButton.setOnClickListener(this);

        //设置内容
        txtTime.setText(alertInfo.getAlert().getClockInTime());
        // The preview reads getAlert(), while the drawn image reads getShare(); description lines
        // are joined with newlines into one TextView.
        txtDesc.setText(TextUtils.join("\n", alertInfo.getAlert().getCeilText()));

        txtWord.setText(alertInfo.getAlert().getTipsText());
        txtAuthor.setText(alertInfo.getAlert().getTipsAuthor());

        applyTextColor();

        //设置背景图
        ImageView imgBg = (ImageView) findViewById(R.id.bg_img);

        ImageLoaderUtils.displayRoundedImageCorner(getContext(),
                imageUrl,
                imgBg,
                R.drawable.bg_dialog_checkin_share,
                ImageCaptureUtil.dip2px(getContext(), 6));
        findViewById(R.id.close_iv).setOnClickListener(this);
        // Card width is 71.2% of screen width and height = width × 10 / 7.18, so a 1080 px wide
        // screen gives 768 × 1069.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_content_root.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕信息
        layoutParams.width = (int) (dm.widthPixels * 0.712);
        layoutParams.height = (int) (layoutParams.width * 10 / 7.18);
        rl_content_root.setLayoutParams(layoutParams);

    }


    @Override
    public void onClick(View v) {
        // Only close_iv and the share button have this listener, so the else branch is the share
        // tap. Back press also dismisses, as the dialog is cancelable, but it does not call
        // onCancel.
        if (v.getId() == R.id.close_iv) {
            dismiss();
            listener.onCancel();
        } else {
            setLoading(false);
            requestShareImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkin_share);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Only delegates to super. The deprecation makes direct calls warn, while openShareDialog sets
     * the data and listener that initViews and onClick read.
     */
    @Override
    @Deprecated
    public void show() {
        super.show();
    }
}
