/*
 * Full-screen image gallery inflated from multi_images_frame, showing the view's own MediaItem
 * list in a pager through the adapter. The adapter's page callback keeps currentIndex and the
 * "n/total" indicator in step and forwards page and tap events to an optional listener.
 * saveCurrentImage resolves a file name for the current item and reuses a local copy or downloads
 * one through Glide on a background task. It then copies the file into DCIM/Camera, asks the media
 * scanner to index it, and reports the outcome in a toast. A swipe-to-close callback on the pager
 * fades the overlay controls and finishes the hosting Activity.
 */
package ru.truba.touchgallery.TouchView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.BaseAnimCloseViewPager;
import com.github.chrisbanes.photoview.HackyViewPager;
import com.galvonex.ui.common.R;
import com.galvonex.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.MediaItem;

public class KDGalleryView extends RelativeLayout {
    /**
     * The view's own item list, handed to the adapter at creation; indicator totals and
     * saveCurrentImage both read from it.
     */
    private ArrayList<MediaItem> list = new ArrayList<>();
    public ru.truba.touchgallery.GalleryWidget.d galleryAdapter;
    public ImageView goToGroupIcon;
    public TextView originalText;
    public TextView saveButton;
    /**
     * Turns an item's path into the local file name used when saving; setPathResolver can replace
     * it.
     */
    ru.truba.touchgallery.b.b pathResolver = new ru.truba.touchgallery.b.c();
    /**
     * Created on first use and then reused for every later message.
     */
    Toast toast;//提示弹窗
    /**
     * Index of the displayed page, updated by the adapter's page callback and by setCurrentIndex;
     * saveCurrentImage saves the item at this index.
     */
    private int currentIndex; // 当前点击图片的索引
    private RelativeLayout topContainer;
    private RelativeLayout multiImagesFrameRoot;
    public TextView indicatorText;
    private HackyViewPager galleryViewPager;
    private OnItemChangeListener onItemChangeListener;

    /**
     * App-specific external files directory set in onCreate; it can be null when that storage is
     * unavailable.
     */
    private String mSavePath;
    private Context mContext;


    public KDGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context);
    }

    public KDGalleryView(Context context) {
        super(context);
        onCreate(context);
    }

    public KDGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context);

    }

    /**
     * Copies file into DCIM/Camera under its own name plus ".gif" for an image/gif MIME type or
     * ".jpg" otherwise. An existing target is returned as is, a failed copy returns "", and a
     * successful copy returns the new absolute path. Example: source "abc" with image/gif gives
     * DCIM/Camera/abc.gif.
     */
    private String saveToCameraDir(Context context, File file, String mimeType) {
        String fileName = file.getName();
        if (mimeType != null && mimeType.equalsIgnoreCase("image/gif")) {
            fileName = fileName + ".gif";
        } else {
            fileName = fileName + ".jpg";
        }

        File outputFile = new File(Environment
                .getExternalStorageDirectory()
                + File.separator
                + Environment.DIRECTORY_DCIM
                + File.separator
                + "Camera" + File.separator, fileName);
        // An already existing target counts as success without copying, so saving the same image
        // twice reports success both times.
        if (outputFile.exists()) {
            return outputFile.getAbsolutePath();
        } else if (!copyFile(outputFile.getAbsolutePath(), file)) {
            return "";
        } else {
            /*
             * Add the media item to the MediaStore:
             */
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // The scan broadcast is sent only up to API 28; the scanFile call below runs on
                // every version.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = UriUtils.fromFile(outputFile);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            }

            // The completion listener is empty, so the path is returned without waiting for the
            // scan to finish.
            MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                    new String[]{outputFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            return outputFile.getAbsolutePath();
        }
    }

    /**
     * Synchronized around the shared toast; the text and duration are set again on each call
     * because the instance is reused, and any exception from the toast is ignored.
     */
    private void showToast(String msg, int duriation) {
        synchronized (this) {
            try {
                if (toast == null) {
                    toast = Toast.makeText(mContext, msg, duriation);
                }
                toast.setText(msg);
                toast.setDuration(duriation);
                toast.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates parent directories, then copies srcFile to strPath in 1 KB chunks and returns true
     * after flushing. A null source or an IOException returns false. Both streams are closed in
     * finally, and errors while closing are ignored.
     */
    private boolean copyFile(String strPath, File srcFile) {
        if (srcFile == null) {
            return false;
        }

        FileOutputStream os = null;
        FileInputStream fs = null;
        try {
            ensureParentDir(strPath);
            os = new FileOutputStream(strPath);
            fs = new FileInputStream(srcFile);

            int len;
            byte[] buffer = new byte[1024];
            while ((len = fs.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * The mkdirs result is not checked; if the directory is still missing, opening the output
     * stream fails and copyFile returns false.
     */
    private void ensureParentDir(String strPath) {
        File pf = new File(strPath);
        pf.getParentFile().mkdirs();
    }


    /**
     * Returns this so calls can be chained.
     */
    public KDGalleryView setPathResolver(ru.truba.touchgallery.b.b pathResolver) {
        this.pathResolver = pathResolver;
        return this;
    }

    /**
     * Requires mounted external storage and an item at currentIndex in list. An empty resolved
     * file name falls through to the failure toast at the end.
     */
    public void saveCurrentImage() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            showToast(mContext.getApplicationContext().getString(R.string.gallery_view_1), Toast.LENGTH_SHORT);
            return;
        }
        final MediaItem galleryItem = list.get(currentIndex);
        if (galleryItem != null) {
            final String itemPath = galleryItem.getData();//网络路径
            String fileName = pathResolver.ax(itemPath);
            if (!TextUtils.isEmpty(fileName)) {
                // The field initializers run on the calling thread when the task is built; only
                // doInBackground runs off the main thread.
                new AsyncTask() {
                    String url = "";
                    String savePath = mSavePath + fileName;
                    File resourceFile = new File(savePath);

                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            // Downloads only when no local file exists at savePath; Glide's get()
                            // blocks, which is why it runs in doInBackground. Errors are swallowed
                            // and leave resourceFile unchanged, so onPostExecute finds no file and
                            // reports failure.
                            if (resourceFile == null || !resourceFile.exists()) {
                                resourceFile =
                                        Glide.with(mContext).load(itemPath).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            }
                        } catch (OutOfMemoryError e) {
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // Runs on the main thread, so the copy into DCIM happens there; url stays
                        // "" when the file is missing or the copy fails, which selects the failure
                        // message.
                        if (resourceFile != null && resourceFile.exists()) {
                            url = saveToCameraDir(mContext, resourceFile, galleryItem.getMimeType());
                        }
                        showToast(!TextUtils.isEmpty(url)
                                ? mContext.getApplicationContext().getString(R.string.gallery_view_2)
                                : mContext.getApplicationContext().getString(R.string.gallery_view_3), Toast.LENGTH_SHORT);
                        super.onPostExecute(o);
                    }
                }.execute();
                // Returning here keeps the failure toast below from also showing while the task
                // runs.
                return;
            }
        }
        showToast(mContext.getApplicationContext().getString(R.string.gallery_view_3), Toast.LENGTH_SHORT);
    }

    public int getCurrentItem() {
        return galleryViewPager.getCurrentItem();
    }

    public View getCurrentView() {
        if (galleryAdapter != null) {
            return galleryAdapter.getCurrentView();
        }
        return null;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<MediaItem> getData() {
        return this.list;
    }

    public RelativeLayout getMulti_images_frame_root() {
        return multiImagesFrameRoot;
    }

    /**
     * Only a KDUrlTouchImageView page yields a bitmap; any other page type or no page gives null.
     */
    public Bitmap getPrimaryImage() {
        Bitmap bitmap = null;
        if (galleryAdapter != null && galleryAdapter.getCurrentView() != null) {
            if (galleryAdapter.getCurrentView() instanceof KDUrlTouchImageView) {
                KDUrlTouchImageView imageView = (KDUrlTouchImageView) galleryAdapter.getCurrentView();
                bitmap = imageView.getImageBitmap();
            }
        }
        return bitmap;

    }

    /**
     * Copies the items into the view's list but hands the caller's list to the adapter. The
     * indicator is not updated here; its total changes on the next page selection or index change.
     */
    public void setData(List<MediaItem> list) {
        if (this.list != null) {
            this.list.clear();
            this.list.addAll(list);
        }
        galleryAdapter.setData(list);
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Called from every constructor, so all views and the adapter exist before any public method
     * runs. mContext must be set before inflating, since the inflater and the save path both use
     * it. At construction the list is empty, so the indicator first reads "1/0".
     */
    public void onCreate(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.multi_images_frame, this);

        if (TextUtils.isEmpty(mSavePath)) {
            File externalStorageAppFilesDir = mContext.getExternalFilesDir(null);
            mSavePath = (externalStorageAppFilesDir != null ? externalStorageAppFilesDir.getAbsolutePath() : null);
        }

        multiImagesFrameRoot = (RelativeLayout) findViewById(R.id.multi_images_frame_root);
        indicatorText = (TextView) findViewById(R.id.tv_indicator);
        galleryViewPager = (HackyViewPager) findViewById(R.id.viewer);
        saveButton = (TextView) findViewById(R.id.btIvSave);
        goToGroupIcon = (ImageView) findViewById(R.id.go_to_group_pic);

        galleryViewPager.setiAnimClose(new BaseAnimCloseViewPager.IAnimClose() {
            @Override
            public void onAnimFinished() {
            }

            @Override
            public void onBackClick(View view) {

                // Only an Activity host is finished; any other context leaves the back gesture
                // with no effect here.
                if (Activity.class.isInstance(mContext)) {

                    ((Activity) mContext).finish();
                    ((Activity) mContext).overridePendingTransition(-1, R.anim.down_out);
                }
            }

            // Fades all four overlay controls together by the swipe progress f. originalText is
            // looked up later in onCreate but is already set by the time any animation runs.
            @Override
            public void onAnimProgress(float f) {
                indicatorText.setAlpha(f);
                originalText.setAlpha(f);
                saveButton.setAlpha(f);
                goToGroupIcon.setAlpha(f);
            }
        });

        // Built over the view's own list, so both see the same items until setData hands the
        // adapter a different list.
        galleryAdapter = new ru.truba.touchgallery.GalleryWidget.d(mContext, list);

        galleryAdapter.a(new ru.truba.touchgallery.GalleryWidget.a_2.a_3() {
            @Override
            public void if__2(int position) {
                // Page selection is where swiping updates currentIndex, which saveCurrentImage
                // reads; selecting position 2 of 5 items shows "3/5".
                currentIndex = position;
                indicatorText.setText((currentIndex + 1) + "/" + list.size());
                if (onItemChangeListener != null) {
                    onItemChangeListener.onPageSelected(position);
                }
            }

            //单击
            @Override
            public void c(int position, Object... args) {
                // Single taps reach the listener only when one is set; the other gesture callback
                // below is ignored.
                if (onItemChangeListener != null) {
                    onItemChangeListener.onItemClick(position);
                }
            }

            @Override
            public void b(int position, Object... args) {

            }
        });
        galleryViewPager.setAdapter(galleryAdapter);
        // Keeps two pages on each side of the current one alive.
        galleryViewPager.setOffscreenPageLimit(2);
        galleryViewPager.setCurrentItem(currentIndex);

        indicatorText.setText((currentIndex + 1) + "/" + list.size());

        originalText = (TextView) findViewById(R.id.tv_original);
        topContainer = (RelativeLayout) findViewById(R.id.multi_images_frame_top_container);
    }

    /**
     * Re-setting the same adapter makes the pager rebuild its pages before it jumps to position.
     * The new items are copied into the view's own list, which the indicator total comes from.
     */
    public void resetData(List<MediaItem> newList, int position) {
        if (newList == null) {
            return;
        }
        // Copies first so newList may be this view's own list; clearing before copying would
        // otherwise empty the source.
        List<MediaItem> copy = new ArrayList<>(newList);
        list.clear();
        list.addAll(copy);
        galleryAdapter.setData(list);
        indicatorText.setText((position + 1) + "/" + list.size());
        galleryViewPager.setAdapter(galleryAdapter);
        galleryAdapter.notifyDataSetChanged();
        // position is not checked against the new list size.
        galleryViewPager.setCurrentItem(position);
    }

    /**
     * Rejects an index beyond the list with IllegalStateException; with 3 items, index 2 passes
     * and index 3 throws because 3 < 3 + 1.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        if (indicatorText == null) {
            throw new IllegalStateException("The mIndifyTv not initialized.");
        }
        if (galleryViewPager == null) {
            throw new IllegalStateException("The mGalleryViewPager not initialized.");
        }
        if (list.size() < this.currentIndex + 1) {
            throw new IllegalStateException(
                    "The value of currentIndex must be less than list.size().");
        }

        galleryViewPager.setCurrentItem(this.currentIndex);
        indicatorText.setText((this.currentIndex + 1) + "/" + list.size());
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    /**
     * Applies only top padding; left, right and bottom are set to 0.
     */
    public void setTopPaddingTop(int height) {
        topContainer.setPadding(0, height, 0, 0);
    }

    /**
     * onPageSelected is called from the adapter's page callback and onItemClick from a single tap,
     * each with the page position.
     */
    public interface OnItemChangeListener {

        void onPageSelected(int position);

        void onItemClick(int position);
    }

}
