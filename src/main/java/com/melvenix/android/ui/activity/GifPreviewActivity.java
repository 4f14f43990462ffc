/*
 * Shows a GIF full screen with zoom, taking it from a local file, the image cache or a Glide
 * download with a circular progress display, and offers a menu of actions on the message it came
 * from. start puts a GifInfo into the intent. onCreate reads it back and finishes when it holds
 * neither a URL nor a local path; otherwise initView sets up the image view, calls loadImage and
 * builds the action dialog. The title bar's more button and a long press on the image both open
 * that dialog, and the code of the chosen item selects forwarding, saving as a custom emotion or
 * favoriting. The gifInfo field is shared by loading and by each of these actions.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jgxxjs.yzj.R;
import com.melvenix.android.integration.ImageCacheHelper;
import com.melvenix.android.integration.ProgressTarget;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.model.CustomEmotionModel;
import com.melvenix.android.ui.model.EmotionEditModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.GifInfo;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.ImageFrameDialog;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.fetch.FavoriteHelper;
import com.galvonex.mediapicker.widget.ProgressGlideTarget;
import com.galvonex.ui.action.ActionItem;
import com.galvonex.utils.StatusBarHelper;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.CancelCause;
import me.panpf.sketch.request.ErrorCause;
import me.panpf.sketch.request.ImageFrom;

import ru.truba.touchgallery.TouchView.CircleProgressView;

public class GifPreviewActivity extends SwipeBackActivity {

    /**
     * Zoomable Sketch view that shows the GIF; its options are reset in onDestroy.
     */
    private SketchImageView imageView;
    /**
     * Container for the download progress; it is hidden until a network download is needed and
     * hidden again at 100 percent or when the load fails.
     */
    private View progressLayout;
    private CircleProgressView progressCircle;
    /**
     * Built once in setupActionDialog with the items from buildActions, then shown again on each
     * menu request.
     */
    private ImageFrameDialog actionDialog;
    /**
     * Set only from the intent in onCreate; initView and the actions run only after it is known to
     * be non-null with a URL or a local path.
     */
    private GifInfo gifInfo;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitlebarBackground(getResources().getColor(R.color.fc6));
        titleBar.setRightBtnIcon(R.drawable.selector_nav_btn_more);
        titleBar.setTopRightClickListener(v -> onTitleMenuClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gif_preview);
        StatusBarHelper statusBarHelper = new StatusBarHelper();
        // Makes the status bar transparent with dark icons so the layout draws under it; the
        // insets listener below then moves the title bar down.
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(Color.TRANSPARENT);
        statusBarHelper.setDarkIcon(true);
        statusBarHelper.apply(this);
        initTitleBar(this);
        // Padding the title bar's parent by the top inset keeps the title bar below the
        // transparent status bar, e.g. a 24 px status bar gives 24 px of top padding; the insets
        // are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener((View) titleBar.getParent(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                //调整titleBar高度
                v.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets;
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            gifInfo =  ResourceUtils.cast(intent.getSerializableExtra("extra_gif_info"));
        }
        // With both sources empty there is nothing to show, so the activity closes before any view
        // is set up and initView is never reached.
        if (gifInfo == null || (TextUtils.isEmpty(gifInfo.getOriginUrl()) && TextUtils.isEmpty(gifInfo.getLocalFilePath()))) {
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early, because initView never ran.
        if (imageView != null) {
            imageView.getOptions().reset();
        }
        super.onDestroy();
    }

    private void initView() {
        imageView = (SketchImageView) findViewById(R.id.gif_image);
        progressLayout = findViewById(R.id.ll_progress);
        progressLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        progressCircle = (CircleProgressView) findViewById(R.id.downloadCricle);
        progressLayout.setVisibility(View.GONE);
        imageView.setZoomEnabled(true);
        // Enabled before loadImage runs, so the display requests it makes decode animated GIFs.
        imageView.getOptions().setDecodeGifImage(true);
        imageView.setDisplayListener(new me.panpf.sketch.request.DisplayListener() {

            @Override
            public void onCompleted(Drawable drawable, ImageFrom imageFrom, me.panpf.sketch.decode.ImageAttrs imageAttrs) {
                // Only GIF drawables get the loop count of 65535; other drawables are shown as
                // loaded.
                if (drawable instanceof me.panpf.sketch.drawable.SketchGifDrawable) {
                    ((me.panpf.sketch.drawable.SketchGifDrawable) drawable).setLoopCount(65535);
                }
            }

            @Override
            public void onCanceled(CancelCause cause) {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onError(ErrorCause cause) {
            }
        });
        imageView.setOnLongClickListener(v -> onImageLongClick(v));
        loadImage(gifInfo);
        setupActionDialog(gifInfo);
    }

    private boolean onImageLongClick(View v) {
        showMoreMenu();
        // Reports the long click as not consumed after opening the menu.
        return false;
    }

    private void onTitleMenuClick(View v) {
        showMoreMenu();
    }

    private void setupActionDialog(GifInfo gifInfo) {
        actionDialog = ImageFrameDialog.newInstance();
        List<ActionItem> actionItems = buildActions(gifInfo);
        actionDialog.setItems(actionItems);
    }

    /**
     * The third ActionItem argument is the code that onActionSelected switches on. The
     * collect-emotion item (code 6) comes first and only when gifInfo allows saving; the forward
     * item (code 1) is always added, so the list is never empty.
     */
    private List<ActionItem> buildActions(GifInfo gifInfo) {
        List<ActionItem> actionItems = new ArrayList<>();
        if (gifInfo.isCanSaveMyEmotion()) {
            actionItems.add(new ActionItem(ResourceUtils.getString2(R.string.longclick_menu_collect_emotion), R.color.fc1, 6, null));
        }
        actionItems.add(new ActionItem(ResourceUtils.getString2(R.string.titlebar_popupwinodw_item_zf), R.color.fc1, 1, null));
        return actionItems;
    }

    /**
     * Tries the sources in order and stops at the first that works: an existing local file, then a
     * cached file for originUrl, then a Glide download. A local path to a missing file falls
     * through to the URL, and a missing URL at that point finishes the activity.
     */
    private void loadImage(GifInfo gifInfo) {
        String localFilePath = gifInfo.getLocalFilePath();
        if (!TextUtils.isEmpty(localFilePath)) { //本地文件
            File localFile = new File(localFilePath);
            if (localFile.exists()) {
                showImage(Uri.fromFile(localFile).toString());
                return;
            }
        }

        String originUrl = gifInfo.getOriginUrl();
        if (TextUtils.isEmpty(originUrl)) {
            finish();
            return;
        }
        // A positive isCached is not enough; the returned file must also be non-null and exist, or
        // the code falls through to the download.
        if (ImageCacheHelper.isCached(getApplicationContext(), originUrl)) {
            File cacheFile = ImageCacheHelper.getCacheFile(getApplicationContext(), originUrl);
            if (cacheFile != null && cacheFile.exists()) {
                showImage(Uri.fromFile(cacheFile).toString());
                return;
            }
        }

        // Progress is shown only on the download path, so local and cached images never display
        // it.
        progressLayout.setVisibility(View.VISIBLE);
        progressCircle.setVisibility(View.VISIBLE);
        ProgressTarget progressTarget = new ProgressGlideTarget<>(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> transition) {
                // A ready but missing file shows the no_photo placeholder instead of leaving the
                // view blank.
                if (resource != null && resource.exists()) {
                    showImage(Uri.fromFile(resource).toString());
                } else {
                    imageView.displayResourceImage(R.drawable.no_photo);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                progressLayout.setVisibility(View.GONE);
                imageView.displayResourceImage(R.drawable.no_photo);
            }
        }, (progress) -> {
            updateProgress(progress);
        });
        progressTarget.setUrl(originUrl);
        // downloadOnly fetches the file without decoding it; the file then goes to Sketch through
        // showImage, which does the GIF decoding.
        Glide.with(this)
                .load(originUrl)
                .downloadOnly(progressTarget);
    }

    /**
     * Turns a 0..1 fraction into a percent: 0.427 becomes 42 and sets the circle to 42, while 1.0
     * becomes 100 and hides the whole layout. A report below 100 that arrives while the layout is
     * hidden shows it again.
     */
    private void updateProgress(float progress) {
        int progressInt = (int) (progress * 100);
        if (progressInt >= 100) {
            progressLayout.setVisibility(View.GONE);
        } else {
            if (progressLayout.getVisibility() == View.GONE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            progressCircle.setProgress(progressInt);
        }
    }

    private void showImage(String path) {
        imageView.displayImage(path);
    }

    public void showMoreMenu() {
        // Null only if initView never ran.
        if (actionDialog != null) {
            // The item listener is attached each time the dialog is shown, so clicks come back to
            // onActionSelected.
            actionDialog
                    .setOnItemClickListener(action -> onActionSelected(action))
                    .show(getSupportFragmentManager(), ImageFrameDialog.TAG);
        }
    }

    private void onActionSelected(ActionItem action) {
        // Dispatches on the item codes assigned in buildActions; any other code does nothing.
        switch (action.getCode()) {
            case 1:
                forwardMessage();
                break;
            case 6:
                saveCustomEmotion();
                break;
            case 2:
                favoriteMessage();
                break;
        }
    }

    /**
     * Forwards only when the source message exists, has a group id and that group is found in
     * Cache; otherwise nothing happens and no analytics event is recorded. The last argument
     * passes the negation of group.isExtGroup().
     */
    private void forwardMessage() {
        RecMessageItem recMessageItem = gifInfo.getEntity();
        if (recMessageItem != null) {
            String groupId = recMessageItem.groupId;
            if (!TextUtils.isEmpty(groupId)) {
                Group group = Cache.loadGroup(groupId);
                if (group != null) {
                    ActivityIntentTools.forwardMessageToGroup(this, recMessageItem, 0, group,
                            !group.isExtGroup());
                    AnalyticsUtils.traceEvent("msg_forward");
                }
            }
        }
    }

    /**
     * Records the collect event before the request; a toast appears only in the success callback.
     */
    private void favoriteMessage() {
        RecMessageItem recMessageItem = gifInfo.getEntity();
        if (recMessageItem != null) {
            EventTracker.traceMessageCollect(recMessageItem);
            FavoriteHelper.favoriteMessage(this, recMessageItem, new FavoriteHelper.FavoriteCallback() {

                @Override
                public void favoriteMsgSucc() {
                    ToastUtils2.showToast(R.string.collection_succ);
                }

            });
        }
    }

    /**
     * At 500 or more stored emotions, e.g. exactly 500, it shows a dialog whose confirm button
     * opens EmotionEditActivity, and it returns without saving. Below the limit, only file
     * messages are saved, using the file id and the emojiType value as the emotion URL.
     */
    private void saveCustomEmotion() {
        EmotionEditModel model = new EmotionEditModel();
        if (model.getEmotionCount() >= 500) {
            DialogUtils.showConfirmDialog(GifPreviewActivity.this, getString(R.string.ext_492), "",
                    ResourceUtils.getString2(R.string.cancel), null, getString(R.string.ext_493),
                    new MyDialogBase.ButtonClickListener() {

                        @Override
                        public void onBtnClick(View v) {
                            ActivityIntentTools.openActivity(GifPreviewActivity.this, EmotionEditActivity.class);
                        }

                    });
            return;
        }

        RecMessageItem recMessageItem = gifInfo.getEntity();
        if (recMessageItem != null && recMessageItem.isFileMsg()) {
            FileMsgEntity fileMsgEntity = new FileMsgEntity(recMessageItem);
            String fileId = fileMsgEntity.fileId;
            String emotionUrl = fileMsgEntity.emojiType;
            CustomEmotionModel.getInstance().addEmotion(emotionUrl, fileId);
        }
    }

    /**
     * A RuntimeException thrown while dispatching a touch is printed and the event is reported as
     * handled, so the exception does not propagate out of the activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isIntercept = false;
        try {
            isIntercept = super.dispatchTouchEvent(event);
        } catch (RuntimeException e) {
            e.printStackTrace();
            isIntercept = true;
        }
        return isIntercept;
    }

    /**
     * Pairs with start: the activity enters from the right over a held window and leaves by
     * sliding out to the right.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }

    /**
     * Entry point; the GifInfo goes under the extra key that onCreate reads back with
     * getSerializableExtra.
     */
    public static void start(Activity activity, GifInfo gifInfo) {
        Intent intent = new Intent(activity, GifPreviewActivity.class);
        intent.putExtra("extra_gif_info", gifInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.hold);
    }
}
