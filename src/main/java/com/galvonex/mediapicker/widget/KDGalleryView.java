/*
 * Full-screen pager that shows a list of media files with a "current/total" indicator and can save
 * the shown image to the pictures folder. onCreate inflates the layout, wires the view pager to a
 * KDUrlPagerAdapter built on the shared list, and listens for page changes so currentIndex and the
 * indicator follow the visible page. setData and setDataAndShow refill that list and the adapter,
 * and setCurrentIndex jumps to a page. saveCurrentImage reads currentIndex, gets a downloaded copy
 * of that file off the main thread, then copies it out and reports the result in a toast. An
 * OnItemChangeListener set from outside receives page selections and item taps.
 */
package com.galvonex.mediapicker.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.attosoft.imagechoose.compat.DefaultImageChooserCompat;
import com.attosoft.imagechoose.compat.ImageChooserCompat;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.BaseAnimCloseViewPager;
import com.github.chrisbanes.photoview.HackyViewPager;
import com.galvonex.common.util.FileDirUtil;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.widget.adpter.BasePagerAdapter;
import com.galvonex.mediapicker.widget.adpter.KDUrlPagerAdapter;
import com.galvonex.ui.res.UiRes;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KDGalleryView extends RelativeLayout {
    /**
     * Gives the cache file name for a path. It can be replaced through setImageChooser before
     * saving.
     */
    ImageChooserCompat imageChooser = new DefaultImageChooserCompat();
    /**
     * A single Toast is reused, so repeated messages replace each other instead of piling up.
     */
    Toast toast;
    private RelativeLayout multiImagesFrameRoot;
    public TextView indicatorText;
    private HackyViewPager viewPager;
    public TextView originalText, saveText;
    public ImageView goToGroupPicButton;
    /**
     * 图片下载缓存目录
     */
    private String cacheDir;
    /**
     * ViewPager adapter
     */
    public KDUrlPagerAdapter pagerAdapter;

    /**
     * The adapter is built on this same list, so it is refilled in place rather than replaced.
     */
    private ArrayList<BMediaFile> list = new ArrayList<>();

    private Context mContext;

    /**
     * The page the save action works on. It is updated by onPageSelected, setDataAndShow and
     * setCurrentIndex.
     */
    private int currentIndex;

    private void showToast(String text, int duration) {
        // The first call creates the toast with mContext; later calls only change its text and
        // duration. Any exception while showing it is printed and dropped.
        synchronized (this) {
            try {
                if (toast == null) {
                    toast = Toast.makeText(mContext, text, duration);
                }

                toast.setText(text);
                toast.setDuration(duration);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a .gif or .jpg extension from the MIME type, ignoring case, and returns the path that
     * MediaFileUtils.copyToPictures gives back, which saveCurrentImage treats as success when it
     * is not empty.
     */
    private String buildOutputPath(File cacheFile, String mimeType) {
        boolean isGif = mimeType != null && mimeType.equalsIgnoreCase("image/gif");
        String fileName = createFileName(isGif);
        return com.galvonex.utils.MediaFileUtils.copyToPictures(cacheFile.getAbsolutePath(), fileName);
    }

    /**
     * The name is "IMG_export_" followed by the date and time down to milliseconds, in the
     * device's default locale, so saves a few moments apart get different names.
     */
    private static String createFileName(boolean isGif) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat(
                "'IMG_export'_yyyyMMdd_HHmmssSSS", Locale.getDefault());
        return format.format(date) + (isGif ? ".gif" : ".jpg");
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public KDGalleryView setImageChooser(ImageChooserCompat chooser) {
        this.imageChooser = chooser;
        return this;
    }

    public void saveCurrentImage() {
        // Without mounted external storage the save stops at once with the gallery_view_1 message.
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            showToast(
                    mContext.getApplicationContext().getString(
                            UiRes.UiStringRes.gallery_view_1), Toast.LENGTH_SHORT);
            return;
        }
        // currentIndex must be a valid index into list, or get throws.
        final BMediaFile mediaFile = list.get(currentIndex);
        if (mediaFile != null) {
            // A null media file or an empty cache name skips the task and falls through to the
            // failure toast at the end.
            String fileName = imageChooser.getCacheFileName(mediaFile.getPath());
            if (!TextUtils.isEmpty(fileName)) {
                new AsyncTask() {

                    // The cache directory and the file name are joined as they are, with no
                    // separator added.
                    String path = cacheDir + fileName, url = "";
                    File file = new File(path);

                    @Override
                    protected Object doInBackground(Object... arg0) {
                        try {
                            // The cached copy is used when it exists. Otherwise Glide downloads
                            // the file at its original size; get blocks, which is why this runs in
                            // doInBackground.
                            if (file == null || !file.exists()) {
                                file = Glide.with(mContext).load(mediaFile.getPath()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            }
                        } catch (OutOfMemoryError m) {
                            // 内存不足时放弃保存
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Runs on the main thread. The copy and the toast only happen here after
                        // the background step, so the toast reports the final result.
                        if (file != null && file.exists()) {
                            url = buildOutputPath(file, mediaFile.getMime());
                        }
                        if (!TextUtils.isEmpty(url)) {
                            showToast(
                                    mContext.getApplicationContext().getString(
                                            UiRes.UiStringRes.gallery_view_2),
                                    Toast.LENGTH_SHORT);
                        } else {
                            showToast(
                                    mContext.getApplicationContext().getString(
                                            UiRes.UiStringRes.gallery_view_3),
                                    Toast.LENGTH_SHORT);
                        }
                        super.onPostExecute(result);
                    }

                }.execute();

                return;
            }
        }
        // Reached only when there is no media file or no cache name; the async path returns before
        // this line.
        showToast(
                mContext.getApplicationContext().getString(
                        UiRes.UiStringRes.gallery_view_3), Toast.LENGTH_SHORT);
    }

    public KDGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        onCreate(context);
    }

    public KDGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        onCreate(context);
    }


    public KDGalleryView(Context context) {
        super(context);

        onCreate(context);
    }

    public void setData(List<BMediaFile> data) {
        // The copy into list keeps currentIndex and the save action in step with the new data; the
        // indicator text is not refreshed here.
        if (list != null) {
            list.clear();
            list.addAll(data);
        }

        pagerAdapter.setData(data);
        pagerAdapter.notifyDataSetChanged();

    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public View getCurrentView() {
        return pagerAdapter != null ? pagerAdapter.getCurrentView() : null;
    }

    public List<BMediaFile> getData() {
        return list;
    }

    public RelativeLayout getMulti_images_frame_root() {
        return multiImagesFrameRoot;
    }

    public Bitmap getPrimaryImage() {
        // A bitmap is returned only when the current page is an MPTouchImageView; any other page
        // type or no page gives null.
        if (pagerAdapter != null && pagerAdapter.getCurrentView() != null
                && pagerAdapter.getCurrentView() instanceof MPTouchImageView) {
            MPTouchImageView page = (MPTouchImageView) pagerAdapter.getCurrentView();
            return page != null ? page.getImageBitmap()
                    : null;
        }

        return null;
    }

    public void setDataAndShow(List<BMediaFile> data, int position) {
        // A null list is ignored and the view stays as it was.
        if (data == null) {
            return;
        }
        // When the caller passes this view's own list, it is not cleared, because clearing it
        // first would leave nothing to copy back.
        if (data != list) {
            list.clear();
            list.addAll(data);
        }
        currentIndex = position;
        // The indicator is one-based, so position 2 in a list of 5 reads "3/5".
        indicatorText.setText((position + 1) + "/" + list.size());
        pagerAdapter.setData(data);
        // The adapter is set again before the jump, so the pager rebuilds its pages for the new
        // data.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
    }

    /**
     * Called by every constructor. The views must be looked up here before setData,
     * setDataAndShow, setCurrentIndex or setTopPaddingTop are used.
     */
    public void onCreate(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(
                UiRes.UiLayoutRes.multi_images_frame, this);

        // The image cache directory is filled in only when it is still empty.
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = FileDirUtil.getImageCacheDir(mContext).getAbsolutePath();
        }
        multiImagesFrameRoot = (RelativeLayout) findViewById(UiRes.UiIdRes.multi_images_frame_root);
        indicatorText = (TextView) findViewById(UiRes.UiIdRes.tv_indicator);
        viewPager = (HackyViewPager) findViewById(UiRes.UiIdRes.viewer);

        saveText = (TextView) findViewById(UiRes.UiIdRes.btIvSave);


        goToGroupPicButton = (ImageView) findViewById(UiRes.UiIdRes.go_to_group_pic);
        // As the close animation plays, the overlay controls fade with it, and a back action
        // finishes the host activity with a slide-down exit.
        viewPager.setiAnimClose(new BaseAnimCloseViewPager.IAnimClose() {
            @Override
            public void onAnimProgress(float f) {
                indicatorText.setAlpha(f);
                originalText.setAlpha(f);
                saveText.setAlpha(f);
                goToGroupPicButton.setAlpha(f);
            }

            @Override
            public void onBackClick(View view) {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                    ((Activity) mContext).overridePendingTransition(-1, UiRes.UiAnimRes.down_out);
                }
            }

            @Override
            public void onAnimFinished() {
            }
        });
        // The adapter holds the same list object that setData and setDataAndShow refill.
        pagerAdapter = new KDUrlPagerAdapter(mContext, list);
        pagerAdapter.setListener(new BasePagerAdapter.PageEventListener() {
            @Override
            public void onItemEvent(int position, Object... objects) {
                if (itemChangeListener != null) {
                    itemChangeListener.onItemClick(position);
                }
            }

            // Keeping currentIndex here is what makes saveCurrentImage act on the page the user is
            // looking at.
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                indicatorText.setText((currentIndex + 1) + "/" + list.size());
                if (itemChangeListener != null) {
                    itemChangeListener.onPageSelected(position);
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The pager keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentIndex);
        // At construction the list is still empty, so the indicator reads "1/0" until data is set.
        indicatorText.setText((currentIndex + 1) + "/" + list.size());

        // These views are looked up last; the animation callback that fades originalText only runs
        // later, during a close gesture.
        originalText = (TextView) findViewById(UiRes.UiIdRes.tv_original);
        topContainer = (RelativeLayout) findViewById(UiRes.UiIdRes.multi_images_frame_top_container);

    }

    public void setCurrentIndex(int currentIndex) {
        // The index is stored before the checks, so a rejected value is still kept. With 3 items,
        // index 3 fails because 3 < 4, yet currentIndex is left at 3.
        this.currentIndex = currentIndex;
        if (indicatorText == null) {
            throw new IllegalStateException("The mIndifyTv not initialized.");
        }

        if (viewPager == null) {
            throw new IllegalStateException("The mGalleryViewPager not initialized.");
        }

        int listSize = list.size();
        if (listSize < (this.currentIndex + 1)) {
            throw new IllegalStateException("The value of currentIndex must be less than list.size().");
        }

        viewPager.setCurrentItem(this.currentIndex);
        indicatorText.setText((this.currentIndex + 1) + "/"
                + list.size());
    }


    /**
     * Set from outside and may be null; both adapter callbacks check it before use.
     */
    private OnItemChangeListener itemChangeListener;

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        itemChangeListener = listener;
    }

    public interface OnItemChangeListener {

        /**
         * 选中大图的回调
         *
         * @param position
         */
        void onPageSelected(int position);

        /**
         * item点击事件
         *
         * @param position
         */
        void onItemClick(int position);
    }

    private RelativeLayout topContainer;

    public void setTopPaddingTop(int top) {
        // Only the top padding is set; the left, right and bottom padding are reset to zero.
        topContainer.setPadding(0, top, 0, 0);
    }

}
