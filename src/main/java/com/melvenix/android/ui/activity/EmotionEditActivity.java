/*
 * A four-column grid editor for the user's collected emotions, where the activity acts as a
 * passive view for an EmotionEditViewModelContract presenter. The title-bar button switches the
 * presenter's edit mode. The presenter reports back through showItems and updateCount, which
 * refresh the adapter, the title, and the bottom-bar buttons. Tapping the add tile asks the
 * presenter to check the limit; startAddEmotion then opens an image picker, and onActivityResult
 * turns the picked image into a file path for collectEmotion. Every lifecycle step after creation
 * is forwarded to the presenter.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.EmotionEditAdapter;
import com.melvenix.android.ui.iview.EmotionEditView;
import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.ui.viewmodel.EmotionEditViewModel;
import com.melvenix.android.ui.viewmodel.EmotionEditViewModelContract;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.ui.action.ActionItem;
import com.galvonex.ui.action.CommActionBottomDialog;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.dialog.DialogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Description :表情编辑
 */
public class EmotionEditActivity extends SwipeBackActivity implements View.OnClickListener, EmotionEditView {
    /**
     * Editor screen for collected emotions. Edit mode, the item list and the counts live in the
     * presenter, which calls back through EmotionEditView.
     */
    private final String pictureAction = "getPicture";
    private RecyclerView recyclerView;
    private final int defaultIndex = 0;
    private EmotionEditViewModelContract presenter;
    private EmotionEditAdapter adapter;
    private TextView moveToFrontView, removeView;
    /**
     * Holds the checked count last reported by updateCount; onClick reads it to decide whether
     * moving to the front needs a confirmation.
     */
    private int selectedCount = 0;
    private View bottomBar;

    private void initViews() {
        moveToFrontView = findViewById(R.id.tv_move_to_front);
        removeView = findViewById(R.id.tv_remove);
        moveToFrontView.setOnClickListener(this);
        removeView.setOnClickListener(this);
        bottomBar = findViewById(R.id.bottom_bar);
        recyclerView = findViewById(R.id.gallery_grid);
        // Four tiles per row, scrolling vertically.
        int VISIBLE_SIZE = 4;
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this, VISIBLE_SIZE);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new EmotionEditAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new EmotionEditAdapter.ItemClickListener() {
            public void onItemClicked(EmotionEditListItem item) {
                // The add tile goes through the presenter's limit check rather than opening the
                // picker directly. Any other tile hands the adapter's whole current list to the
                // presenter through setItems.
                if (item.getItemType() == EmotionEditListItem.ItemType.Add) {
                    presenter.checkEmotionLimit();
                } else {
                    presenter.setItems(adapter.getData());
                }
            }

            @Override
            public void onItemClick(Object item) {
                // The untyped adapter callback forwards to the typed handler above.
                onItemClicked((EmotionEditListItem) item);
            }
        });
    }

    private void onActionSelected(int actionId, Object object) {
        // The bottom sheet has a single delete item, so any selection deletes the checked emotions
        // and the arguments are not read.
        presenter.deleteCheckedEmotions();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.emotion_edit_title);
        titleBar.setRightBtnText(R.string.emotion_edit_right_button_text);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter owns the edit mode; the button label shows "done" only while
                // editing.
                if (presenter.isEditMode()) {
                    presenter.setEditMode(false);
                    titleBar.setRightBtnText(R.string.emotion_edit_right_button_text);
                } else {
                    presenter.setEditMode(true);
                    titleBar.setRightBtnText(R.string.done);
                }
            }
        });
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void hideLoading() {
        // This only dismisses the loading dialog that showLoading shows.
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    @Override
    public void startAddEmotion() {
        // The picker intent can be null, in which case nothing opens. Request code 0 is the one
        // onActivityResult matches, and failures to start, such as no app handling the intent, are
        // only printed.
        Intent intent = ImageCaptureUtil.createPickImageIntent(this);
        if (intent != null) {
            try {
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showItems(List<EmotionEditListItem> items) {
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateCount(int total, int checkedCount, boolean isEditMode) {
        // A total of 0 shows the plain title; otherwise the total is formatted into the count
        // title, so 12 items give the count string filled with 12.
        titleBar.setTopTitle(total == 0 ? ResourceUtils.getString2(R.string.emotion_edit_title) : String.format(ResourceUtils.getString2(R.string.emotion_edit_count_title), total));
        selectedCount = checkedCount;
        // With at least one item checked, the delete label includes the count and both actions are
        // enabled; with none, both are disabled. The bottom bar is shown only in edit mode.
        removeView.setText(checkedCount == 0 ? ResourceUtils.getString2(R.string.delete) : String.format(ResourceUtils.getString2(R.string.ext_302), checkedCount));
        moveToFrontView.setEnabled(checkedCount > 0);
        removeView.setEnabled(checkedCount > 0);
        bottomBar.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading(String message) {
        LoadingDialogHelper.getInstance().showLoadingMessage(this, message);
    }

    @Override
    public void showLimitTip(String message) {
        ToastUtils2.showToast(this, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 0 is handled; a picked file that does not
        // exist is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            final Uri imageUri = data.getData();
            final String imagePath = ImageUtils.getFilePathFromUri(EmotionEditActivity.this, imageUri);
            File file = new File(imagePath);
            if (file.exists()) {
                String originalName = file.getName();
                // The suffix runs from the last dot to the end, dot included, and is empty when
                // there is no dot. For example, "a.GIF" gives ".GIF", which matches after
                // lowercasing.
                String fileSuffix = originalName.lastIndexOf(".") < 0 ? "" : originalName.substring(originalName.lastIndexOf("."), originalName.length());
                if (fileSuffix.toLowerCase().equals(".gif")) {
                    // GIFs larger than 10 MB (10,485,760 bytes) show a toast and are not
                    // collected; smaller ones go to the presenter by their own path.
                    if (file.length() > 1024 * 1024 * 10) {
                        ToastUtils2.showToast(this, getString(R.string.ext_101));
                        return;
                    }
                    presenter.collectEmotion(imagePath);
                } else {
                    // Other images are decoded at 280x280 with both memory and disk caching turned
                    // off, then saved as a new file before collection.
                    Glide.with(this).load(imageUri).asBitmap().skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(280,280).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Date date = new Date(System.currentTimeMillis());
                            // The file name is IMG_ followed by the date and the time to the
                            // second, so saves made in the same second share a name.
                            SimpleDateFormat fmt = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
                            final String fileName = fmt.format(date);
                            // The bitmap is saved and collected only inside the storage-permission
                            // wrapper.
                            MediaFileUtils.runWithStoragePermission(EmotionEditActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    final String imagePath = ImageUtils.saveBitmapToCamera(fileName, 100, resource);
                                    presenter.collectEmotion(imagePath);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_move_to_front:
                // More than 100 checked items shows a confirmation with no button actions, so
                // nothing moves; 100 or fewer move at once.
                if (selectedCount > 100) {
                    DialogUtils.showConfirmDialog(this, "", getString(R.string.ext_100), getString(R.string.cancel),null, getString(R.string.sure), null);
                } else {
                    presenter.moveCheckedEmotions();
                }
                break;

            case R.id.tv_remove:
                final EmotionEditActivity activity = this;
                // Deletion needs a second step: a bottom sheet with one red delete item, whose
                // selection reaches onActionSelected.
                CommActionBottomDialog.newInstance()
                        .setItems(new ActionItem(getString(R.string.delete), R.color.selector_text_fc31_fc31_50, 0, null))
                        .setOnItemClickListener((actionId, item) -> activity.onActionSelected(actionId, item))
                        .setTitle(getString(R.string.ext_102))
                        .show(getSupportFragmentManager(), CommActionBottomDialog.class.getSimpleName());

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_emotion_edit_layout);
        initActionBar(this);
        initViews();
        // The presenter is created after the views exist, receives onCreate, and is then given
        // this view.
        presenter = new EmotionEditViewModel();
        presenter.onCreate();
        presenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each later lifecycle callback is passed on to the presenter after the framework's own
        // handling.
        presenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }
}
