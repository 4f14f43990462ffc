/*
 * Shows a swipeable pager of media items and lets the user select, mark as original, edit or send
 * the item on screen. The items come either from the intent's "datas" list or from a cursor that
 * GalleryModel loads for a folder. Selection lives in the static selectedMedias and sendOriginal
 * fields of MultiImageChooseActivity, and this screen reads and writes them directly, so the
 * chooser sees every change. onCreate copies intent extras into fields and then calls loadGallery,
 * which binds views, builds the adapter and installs the pager and bar listeners. Edits go through
 * IMGEditActivity and are recorded in imageEditMap, keyed by original path; the adapter is given
 * that map and an event carries a copy of it.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.BaseAnimCloseViewPager;
import com.github.chrisbanes.photoview.HackyViewPager;
import com.jgxxjs.yzj.R;
import com.melvenix.android.event.EditImageMapEvent;
import com.melvenix.android.image.ImageFileUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.model.GalleryModel;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.EventBusHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.IMGEditActivity;

import org.apache.commons.collections.CollectionUtils;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.CursorPagerAdapter;
import ru.truba.touchgallery.GalleryWidget.MediaPagerAdapter;
import ru.truba.touchgallery.bean.ImageItem;
import ru.truba.touchgallery.bean.MediaItem;

/**
 * 描述：预览图片
 */
public class MultiImageChoosePreviewActivity extends MelveNixFragmentActivity implements View.OnClickListener {
    private HackyViewPager galleryPager;
    /**
     * Holds a CursorPagerAdapter or a MediaPagerAdapter, depending on the adapter type picked in
     * onCreate. Every click handler asks it for the current item, so those handlers rely on
     * loadGallery having run first.
     */
    private BasePagerAdapter pagerAdapter;

    private TextView sendTextView;

    /**
     * NORMAL pages through the intent's "datas" list. CURSOR pages through a cursor from
     * GalleryModel and is chosen when EXTRA_ALL_IMAGES is true.
     */
    private enum AdapterType {
        NORMAL, CURSOR
    }

    public static final String EXTRA_VIDEO_MAX_DURATION = "extra_video_max_duration";
    public static final String EXTRA_VIDEO_MINI_DURATION = "extra_video_mini_duration";
    public static final String EXTRA_SHOW_ORIGIN_CHOOSE = "extra_show_origin_choose";
    public static final String EXTRA_ALL_IMAGES = "extra_all_images";
    public static final String EXTRA_EDIT_IMAGE_MAP = "extra_edit_image_map";

    public static final String EXTRA_ENABLE_GESTURE = "enable_gesture";
    public static final String EXTRA_SHOW_COUNT_ON_SEND_BTN = "show_count_on_send_btn";

    /**
     * Both duration bounds reach GalleryModel.loadMedia only in CURSOR mode; the defaults here
     * stand when the extras are absent.
     */
    private int videoMaxDuration = Integer.MAX_VALUE;
    private int videoMinDuration = 0;
    /**
     * Overridden by the "max" extra. Once the shared selection holds this many items, the
     * title-bar select button refuses to select more.
     */
    private int max = 9;

    private boolean showOriginChoose = true; //是否显示原图选项
    /**
     * titleBarHidden only hides the title bar's right select button (see initTopBar).
     * bottomBarHidden keeps the bottom bar invisible and stops taps and the close animation from
     * showing it again.
     */
    private boolean titleBarHidden, bottomBarHidden;
    private boolean allImages = false;
    private GalleryModel galleryModel = new GalleryModel();
    /**
     * Used only in CURSOR mode: 1 maps to IMAGE_AND_VIDEO_ALBUM_ID, 2 to VIDEO_ALBUM_ID, and any
     * other value to IMAGE_ALBUM_ID.
     */
    private int showType = 0; //默认选择所有照片

    private RelativeLayout bottomBar;
    private TextView editText;
    private TextView bottomImgSizeText;
    private TextView originalText; //显示原图

    private ImageView originalPicView; //显示原图图片
    private boolean enableGesture = true; //是否允许手势关闭 添加的图片时关闭
    private boolean showCountOnSendBtn = true;


    /**
     * Rebuilds the label from scratch on each call, so counts never pile up. With counting enabled
     * and 3 items selected, it shows the send string followed by "(3)"; with an empty selection it
     * shows the bare string.
     */
    private void refreshSendButton() {
        sendTextView.setText(getString(R.string.send));
        if (showCountOnSendBtn && CollectionUtils.isNotEmpty(MultiImageChooseActivity.selectedMedias)) {
            sendTextView.append("(" + MultiImageChooseActivity.selectedMedias.size() + ")");
        }
    }

    /**
     * Uses titleBar, so it needs the title bar to exist, which onCreate arranges by calling
     * initActionBar first. im_position is final because the anonymous callbacks below capture it.
     */
    private void loadGallery(AdapterType adapterType, List<MediaItem> mediaItems, final int im_position, long folderId) {
        sendTextView = (TextView) findViewById(R.id.tv_send_image);
        sendTextView.setOnClickListener(this);

        galleryPager = (HackyViewPager) findViewById(R.id.gallery);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

        originalPicView = (ImageView) findViewById(R.id.bottom_original_pic);
        bottomImgSizeText = (TextView) findViewById(R.id.bottom_img_size_tv);
        originalText = (TextView) findViewById(R.id.bottom_original_text);
        editText = (TextView) findViewById(R.id.tv_edit);
        editText.setOnClickListener(this);
        originalText.setOnClickListener(this);
        originalText.setVisibility(showOriginChoose ? View.VISIBLE : View.INVISIBLE);


        galleryPager.setEnableGestureClose(enableGesture);
        galleryPager.setiAnimClose(new BaseAnimCloseViewPager.IAnimClose() {
            @Override
            public void onAnimFinished() {
            }

            @Override
            public void onAnimProgress(float alpha) {
                // An alpha of exactly 1 shows the title bar again, and the bottom bar too unless
                // bottomBarHidden is set. Any other value hides both bars while the close
                // animation runs.
                if (alpha == 1) {
                    titleBar.setVisibility(View.VISIBLE);
                    if (bottomBarHidden) return;
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onBackClick(View view) {
                finish();
                overridePendingTransition(-1, R.anim.down_out);
            }
        });

        if (adapterType == AdapterType.CURSOR) {
            // The adapter starts without a cursor; bindCursor gives it one once loadMedia reports
            // success.
            pagerAdapter = new CursorPagerAdapter(this, null);

            GalleryModel.AlbumType albumType;
            switch (showType) {

                case 1:
                    albumType = GalleryModel.AlbumType.IMAGE_AND_VIDEO_ALBUM_ID;
                    break;
                case 2:
                    albumType = GalleryModel.AlbumType.VIDEO_ALBUM_ID;
                    break;
                default:
                    albumType = GalleryModel.AlbumType.IMAGE_ALBUM_ID;
                    break;
            }
            // folderId is passed as a string, so a missing extra arrives as "-1".
            galleryModel.loadMedia(this, albumType, false, folderId + "", videoMaxDuration, videoMinDuration, new GalleryModel.ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    bindCursor((Cursor) data);
                }

                @Override
                public void onFail(String message) {
                    // On failure only a toast is shown. The pager never gets an adapter here, so
                    // it stays empty.
                    Toast.makeText(MultiImageChoosePreviewActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                // The cursor and start position are set before setAdapter so the first pages
                // render at im_position. The select icon is then updated for that item so it is
                // correct on open. setCurrentItem comes last, after the data change is announced.
                public void bindCursor(final Cursor cursor) {
                    pagerAdapter.setCursor(cursor);
                    pagerAdapter.setPosition(im_position);
                    galleryPager.setAdapter((PagerAdapter) pagerAdapter);
                    titleBar.getTopTitleView().setVisibility(View.INVISIBLE);
                    refreshSendButton();
                    updateSelectState(pagerAdapter.getItem(im_position));
                    pagerAdapter.notifyDataSetChanged();

                    galleryPager.setCurrentItem(im_position);
                }
            });

            if (pagerAdapter instanceof BasePagerAdapter) {
                // A tap on a page flips the title bar between VISIBLE and GONE. It flips the
                // bottom bar the same way unless bottomBarHidden is set. Each bar is flipped from
                // its own current state.
                pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

                    @Override
                    public void onItemClick(int position, Object... args) {
                        if (isFinishing()) {
                            return;
                        }
                        if (titleBar.getVisibility() == View.VISIBLE) {
                            titleBar.setVisibility(View.GONE);
                        } else {
                            titleBar.setVisibility(View.VISIBLE);
                        }
                        if (bottomBarHidden) return;

                        if (bottomBar.getVisibility() == View.VISIBLE) {
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onItemChange(int position) {
                    }

                    @Override
                    public void onItemLongClick(int position, Object... args) {

                    }
                });
            }

        } else {
            // In list mode the title shows a 1-based counter; for example, im_position 2 in a list
            // of 5 shows "3/5".
            pagerAdapter = new MediaPagerAdapter(this, mediaItems);
            pagerAdapter.setPosition(im_position);
            galleryPager.setAdapter((PagerAdapter) pagerAdapter);
            galleryPager.setCurrentItem(im_position);
            titleBar.setTopTitle(im_position + 1 + "/" + pagerAdapter.getCount());
            refreshSendButton();
            updateSelectState(pagerAdapter.getCurrentItem());
        }

        // Hands the activity's own map to the adapter; edits that arrive later are pushed again
        // through replaceEditMap.
        pagerAdapter.setImageEditMap(imageEditMap);

        if (bottomBarHidden) {
            bottomBar.setVisibility(View.INVISIBLE);
        }

        originalPicView.setVisibility(showOriginChoose ? View.VISIBLE : View.INVISIBLE);

        // The checkbox starts from the static sendOriginal flag. It keeps its live state as a
        // Boolean tag, which toggleOriginal reads back and flips.
        final boolean isSendOriginal = MultiImageChooseActivity.sendOriginal;
        originalPicView.setBackgroundResource(isSendOriginal ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
        originalPicView.setTag(Boolean.valueOf(isSendOriginal));
        originalPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleOriginal(v);
            }
        });

        galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //这个方法会在屏幕滚动过程中不断被调用
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            //这个方法有一个参数position，代表哪个页面被选中
            @Override
            public void onPageSelected(int position) {

                // Keeps the "n/total" counter and the select icon in step with the page now on
                // screen.
                titleBar.setTopTitle(position + 1 + "/" + pagerAdapter.getCount());
                updateSelectState(pagerAdapter.getItem(position));
            }

            /**
             * @param state
             * @desc 0 ：表示没有滚动
             *       1 ：表示开始滚动 - 按下去
             *       2 ：表示正在滚动 - 滑动过程中
             */
            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }


    /**
     * An item counts as selected when some selected entry has an equal file path (getData), not
     * the same object. This differs from the contains checks elsewhere, which rely on
     * MediaItem.equals. Edit is enabled only when the item is an image, so videos and a null item
     * leave it disabled.
     */
    private void updateSelectState(MediaItem item) {
        boolean isSelected = false;
        if (MultiImageChooseActivity.selectedMedias != null) {
            for (int i = 0; i < MultiImageChooseActivity.selectedMedias.size(); i++) {
                MediaItem m = MultiImageChooseActivity.selectedMedias.get(i);
                //item.getData() 是图片的文件路径
                if (m != null && m.getData() != null && m.getData().equals(item.getData())) {
                    isSelected = true;
                }
            }
        }
        titleBar.setRightBtnIcon(isSelected ? R.drawable.common_select_check : R.drawable.common_select_uncheck);

        if (item != null && item.getMediaType() == MediaItem.TYPE_IMAGE) {
            editText.setEnabled(true);
        } else {
            editText.setEnabled(false);
        }
    }

    /**
     * Maps an original file path to the path of its edited copy. It is filled from
     * EXTRA_EDIT_IMAGE_MAP at start and from each editor result.
     */
    public Map<String, String> imageEditMap = new HashMap<>();
    private static final int REQUEST_EDIT = 100;

    /**
     * Clears the map and then copies into it. The caller must pass a copy, because passing
     * imageEditMap itself would empty it before putAll ran.
     */
    private void replaceEditMap(Map<String, String> editMap) {
        imageEditMap.clear();
        imageEditMap.putAll(editMap);
        pagerAdapter.setImageEditMap(imageEditMap);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds an intent that previews one image at a path. It sets max to 1, hides the select
     * button, turns off gesture close and hides the count on the send button.
     */
    public static Intent createPreviewIntent(Context context, String path) {
        ImageItem item = new ImageItem();
        item.setData(path);

        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(item);

        Intent intent = new Intent(context, MultiImageChoosePreviewActivity.class);
        intent.putExtra("datas", mediaItems);
        intent.putExtra("position", 0);
        intent.putExtra("max", 1);
        intent.putExtra(EXTRA_SHOW_ORIGIN_CHOOSE, true);
        intent.putExtra("titlebarhide", true);
        intent.putExtra(EXTRA_ENABLE_GESTURE, false);
        intent.putExtra(EXTRA_SHOW_COUNT_ON_SEND_BTN, false);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful edit. The key is the path of the file URI that the edit button
        // sent, and the value is the editor's save path. The event gets its own copy, so
        // subscribers never share this activity's map.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(IMGEditActivity.EXTRA_IMAGE_URI);
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {

                if (data.hasExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH)
                        && !TextUtils.isEmpty(data.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH))) {

                    imageEditMap.put(uri.getPath(), data.getStringExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH));
                    replaceEditMap(new HashMap<String, String>(imageEditMap));
                    EventBusHelper.getInstance().post(new EditImageMapEvent(new HashMap<String, String>(imageEditMap)));
                }
            }
        }
    }

    /**
     * Does nothing until loadGallery has set the tag. Writes the new state to the shared
     * sendOriginal flag. Turning original on also adds the current item to the selection when the
     * size text is not visible. Turning it off never removes anything.
     */
    private void toggleOriginal(final View view) {
        if (view == null || view.getTag() == null) {
            return;
        }
        boolean isOriginal = (Boolean) view.getTag();
        isOriginal = !isOriginal;
        view.setTag(Boolean.valueOf(isOriginal));
        view.setBackgroundResource(isOriginal ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
        MultiImageChooseActivity.sendOriginal = isOriginal;

        if (isOriginal) {
            TrackUtils.trackEvent("image_original");
            if (bottomImgSizeText.getVisibility() != View.VISIBLE) {
                final MediaItem item = pagerAdapter.getCurrentItem();
                if (MultiImageChooseActivity.selectedMedias.contains(item) == false) {
                    MultiImageChooseActivity.selectedMedias.add(item);
                }
                titleBar.setRightBtnIcon(R.drawable.common_select_check);
                refreshSendButton();
            }
        }
    }


    @Override
    protected void initTopBar() {
        super.initTopBar();
        titleBar.setSystemStatusBg(this);
        titleBar.setTitlebarBackground(getResources().getColor(R.color.fc1_50));
        titleBar.getTopTitleView().setTextColor(getResources().getColor(R.color.fc6));
        // The icon starts unchecked; updateSelectState corrects it once the adapter has an item.
        titleBar.setRightBtnIcon(R.drawable.common_select_uncheck);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setLeftBtnIcon(R.drawable.selector_nav_back_dark_v8);

        // Only the right select button is hidden; the title bar itself stays.
        if (titleBarHidden) {
            titleBar.setRightBtnStatus(View.INVISIBLE);
        }
        titleBar.setRightBtnEnable(true);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with max 9 and 9 items selected: tapping a selected item removes it and
                // leaves 8. Tapping an unselected one shows the toast with 9 filled in.
                MediaItem item = pagerAdapter.getCurrentItem();
                // An already selected item can always be deselected. Once the size reaches max,
                // tapping an unselected item shows the toast instead of selecting it.
                if (MultiImageChooseActivity.selectedMedias == null) {
                    return;
                }
                if (MultiImageChooseActivity.selectedMedias.contains(item) || MultiImageChooseActivity.selectedMedias.size() < max) { //未达到最大上传数量
                    if (MultiImageChooseActivity.selectedMedias.contains(item)) {
                        MultiImageChooseActivity.selectedMedias.remove(item);
                        titleBar.setRightBtnIcon(R.drawable.common_select_uncheck);
                    } else {
                        MultiImageChooseActivity.selectedMedias.add(item);
                        titleBar.setRightBtnIcon(R.drawable.common_select_check);
                    }
                    refreshSendButton();
                } else {
                    String mess = getString(R.string.max_choose_picture);
                    Toast.makeText(MultiImageChoosePreviewActivity.this, String.format(mess, max), Toast.LENGTH_LONG).show();
                    titleBar.setRightBtnIcon(R.drawable.common_select_uncheck);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED. Selection changes made here are already in the static list, so
        // they survive the cancel.
        setResult(RESULT_CANCELED);
        finish();

    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.tv_send_image) {
            MediaItem item = pagerAdapter.getCurrentItem();
            // If the selection is empty, the current item is added, so the result never sends an
            // empty selection. A null selection list is left alone.
            if (null != MultiImageChooseActivity.selectedMedias && MultiImageChooseActivity.selectedMedias.isEmpty()) {
                MultiImageChooseActivity.selectedMedias.add(item);
            }

            //当点击发送的时候 item
            Intent intent = new Intent();
            intent.putExtra("is_original", MultiImageChooseActivity.sendOriginal);
            // When the current item's path has an edit, a new ImageItem pointing at the edited
            // file is returned in its place. For example, if "a.jpg" maps to "edit_…jpg", the
            // returned item points to "edit_…jpg".
            if (null != imageEditMap && imageEditMap.keySet().contains(item.getData())) {
                String editPath = imageEditMap.get(item.getData());
                //需要传输编辑后的
                MediaItem m = new ImageItem();
                m.setData(editPath);
                intent.putExtra("image_on_click_send", m);
            } else {
                intent.putExtra("image_on_click_send", item);
            }
            setResult(RESULT_OK, intent);
            finish();

        } else if (id == R.id.tv_edit) {
            Intent intent = new Intent(MultiImageChoosePreviewActivity.this, IMGEditActivity.class);
            intent.putExtra(IMGEditActivity.EXTRA_IMAGE_URI, Uri.fromFile(new File(pagerAdapter.getCurrentItem().getData())));
            // The save name uses System.nanoTime, so repeated edits write to separate files
            // instead of overwriting each other.
            intent.putExtra(IMGEditActivity.EXTRA_IMAGE_SAVE_PATH, ImageFileUtils.getFile("edit_" + System.nanoTime() + ".jpg").getAbsolutePath());
            MultiImageChoosePreviewActivity.this.startActivityForResult(intent, REQUEST_EDIT);

        } else if (id == R.id.bottom_original_text) {
            toggleOriginal(originalPicView);

        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_multi_image_choose_preview);
        bottomBarHidden = getIntent().getBooleanExtra("bottombarhide", false);
        titleBarHidden = getIntent().getBooleanExtra("titlebarhide", false);

        initActionBar(this);
        final int im_position = getIntent().getIntExtra("position", 0);
        // max defaults to 9 when the extra is absent.
        max = getIntent().getIntExtra("max", 9);

        videoMaxDuration = getIntent().getIntExtra(EXTRA_VIDEO_MAX_DURATION, Integer.MAX_VALUE);
        videoMinDuration = getIntent().getIntExtra(EXTRA_VIDEO_MINI_DURATION, 0);
        showOriginChoose = getIntent().getBooleanExtra(EXTRA_SHOW_ORIGIN_CHOOSE, true);
        allImages = getIntent().getBooleanExtra(EXTRA_ALL_IMAGES, false);

        enableGesture = getIntent().getBooleanExtra(EXTRA_ENABLE_GESTURE, true);
        showCountOnSendBtn = getIntent().getBooleanExtra(EXTRA_SHOW_COUNT_ON_SEND_BTN, true);

        // Null when the extra is absent, and then the map starts empty.
        HashMap<String, String> temp = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_EDIT_IMAGE_MAP);
        if (null != temp) {
            imageEditMap.putAll(temp);
        }

        AdapterType type = AdapterType.NORMAL;
        long folderId = -1;
        List<MediaItem> mediaItems = null;

        if (allImages) {
            showType = getIntent().getIntExtra("extra_show_type", 0);
            type = AdapterType.CURSOR;
            folderId = getIntent().getLongExtra("extra_folder_id", -1);
            // CURSOR mode also reads "datas", but loadGallery uses the list only in NORMAL mode.
            mediaItems = (List<MediaItem>) getIntent().getSerializableExtra("datas");

        } else {
            mediaItems = (List<MediaItem>) getIntent().getSerializableExtra("datas");
        }

        loadGallery(type, mediaItems, im_position, folderId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null only if onCreate failed before loadGallery built it.
        if (pagerAdapter != null) {
            pagerAdapter.clear();
        }
    }

}
