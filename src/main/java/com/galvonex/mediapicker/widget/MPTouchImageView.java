/*
 * Shows one media item as a zoomable page. Pictures are downloaded by Glide to a cache file and
 * drawn as tiles by largeImageView. GIFs play in the plain imageView, and videos show a thumbnail
 * with a play button that opens an external player. The four-argument constructor picks the paths
 * from the media type and calls init, which inflates the layout and wires the child views;
 * startLoading must then be called to begin loading. Taps and long presses on either image view go
 * to the ItemClickListener, and a delayed Handler message produces long presses for the tiled
 * view.
 */
package com.galvonex.mediapicker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melvenix.android.integration.ImageCacheHelper;
import com.melvenix.android.integration.ProgressTarget;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.common.util.BitmapSaver;
import com.galvonex.common.util.ScreenUtils;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.ui.res.UiRes;
import com.galvonex.utils.FileUriUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ru.truba.touchgallery.TouchView.CircleProgressView;
import ru.truba.touchgallery.TouchView.ItemClickListener;
import ru.truba.touchgallery.util.VideoThumbUtils;

/**
 * 浏览图片的imageview，可实现放大缩小
 */
public class MPTouchImageView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    protected Context mContext;
    /**
     * 原始格式图片的地址
     */

    private String imagePath;
    /**
     * Path or URL checked against the image cache so that a copy can be shown before the full
     * image arrives; the constructor rewrites it from http to https.
     */
    private String thumbUrl;
    /**
     * Token sent as the openToken request header when a remote picture is loaded.
     */
    private String mHeaders;
    public SubsamplingScaleImageView largeImageView;
    public ImageView imageView;
    private LinearLayout progressLayout;
    private CircleProgressView progressView;
    private BMediaFile mediaFile;
    private String mContentType;
    private boolean isGif = false;
    private ImageView playButton;
    private ItemClickListener itemClickListener;
    final float minScale = 1f;
    final float maxScale = 2f;
    /**
     * Maps an original image path to an edited copy; startLoading swaps imagePath for the mapped
     * value when there is one.
     */
    private Map<String, String> imageEditMap = new HashMap<>();

    private final int longPressWhat = 1;
    /**
     * Runs on the main looper, so the listener is called on the UI thread; the message is ignored
     * when no listener is set.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == longPressWhat && itemClickListener != null) {
                itemClickListener.onItemLongClick(0);
            }
        }
    };

    private int mPosition;

    /**
     * Only the four-argument constructor calls init, so views built with this or the next
     * constructor have no child views.
     */
    public MPTouchImageView(Context context) {
        super(context);
    }

    public MPTouchImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MPTouchImageView(Context context, BMediaFile mediaFile, ViewGroup container, int position) {
        super(context);
        mContext = context;
        this.mPosition = position;
        this.container = container;
        inflater = LayoutInflater.from(mContext);
        this.mediaFile = mediaFile;
        mContentType = mediaFile.getMime();
        // Videos display a thumbnail file looked up from the thumb id, so both paths point at it;
        // types that are neither video nor picture use their own path for both.
        if (mediaFile instanceof VideoFile) {
            thumbUrl = VideoThumbUtils.getThumbnailPath(mContext, ((VideoFile) mediaFile).getVideoThumbId());
            imagePath = thumbUrl;
        } else if (mediaFile instanceof PictureFile) {
            final PictureFile pictureFile = (PictureFile) mediaFile;
            imagePath = pictureFile.getPath();
            thumbUrl = pictureFile.getImgThumbUrl();
            mHeaders = pictureFile.getHeaders();
        } else {
            imagePath = mediaFile.getPath();
            thumbUrl = mediaFile.getPath();
        }

        // Only the thumbnail URL is upgraded to https; imagePath keeps its scheme.
        if (thumbUrl != null && thumbUrl.startsWith("http://")) {
            thumbUrl = thumbUrl.replace("http://", "https://");
        }
        init();
    }


    /**
     * Converts a 0..1 fraction into a whole percentage. For example, 0.347 gives 34 and the circle
     * shows 34, while 1.0 gives 100 and hides the progress layout. A later fraction below 1 shows
     * the layout again if it was hidden.
     */
    private void updateProgress(float percent) {
        int progress = (int) (percent * 100);
        if (progress >= 100) {
            progressLayout.setVisibility(GONE);
        } else {
            if (progressLayout.getVisibility() == GONE) {
                progressLayout.setVisibility(VISIBLE);
            }
            progressView.setProgress(progress);
        }
    }

    /**
     * 设置大图的到imageview上
     *
     * @param file
     */
    private void setLargeImageViewSourceFilePath(File file) {

        ImageSource imageSource = ImageSource.uri(file.getAbsolutePath());
        // Tiling lets large pictures be decoded region by region instead of as one bitmap.
        imageSource.tiling(true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read here; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int orientWidth = options.outWidth;
        int orientHeight = options.outHeight;
        int screenWidth = ScreenUtils.getScreenWidth();
        float scale;
        // For EXIF rotations of 90 or 270 the displayed width is the stored height, so the
        // fit-to-width scale divides by the height. For example, a 4000 by 3000 photo rotated 90
        // degrees on a 1080 px screen gets 1080 / 3000 = 0.36.
        int rotation = BitmapSaver.readPictureDegree(file.getAbsolutePath());
        if (rotation == 90 || rotation == 270) {
            scale = 1.0F * screenWidth / orientHeight;
        } else {
            scale = 1.0F * screenWidth / orientWidth;
        }
        // Starting at this scale with center (0,0) shows the image fitted to screen width from its
        // top-left corner.
        largeImageView.setImage(imageSource, new ImageViewState(scale, new PointF(0, 0), rotation));
    }


    /**
     * Runs on the main thread after the 50 ms delay set by startLoading. It returns early when the
     * hosting Activity is finishing or destroyed, since Glide.with rejects a destroyed Activity.
     */
    private void loadImage() {
        if (mContext == null) {
            return;
        }
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing()) {
                return;
            }
        }

        // GIF frames play in the plain imageView, and the tiled view is hidden.
        if (isGif) {
            largeImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ProgressTarget<String, GifDrawable> mProgresstarget = new ProgressGlideTarget<>(new SimpleTarget<GifDrawable>() {
                        @Override
                        public void onResourceReady(GifDrawable drawable, GlideAnimation<? super GifDrawable> animation) {
                            imageView.setImageDrawable(drawable);
                            drawable.start();
                            progressLayout.setVisibility(View.GONE);
                        }
                    },
                    new ProgressGlideTarget.LoadingListener() {
                        @Override
                        public void onLoading(float percent) {
                        }
                    });
            mProgresstarget.setModel(imagePath);

            Glide.with(mContext)
                    .load(imagePath)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .listener(new RequestListener<String, GifDrawable>() {

                        // Returning false here and in onException lets Glide go on to deliver the
                        // result or the error drawable to the target.
                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFirstResource, boolean isMemoryCache) {
                            progressLayout.setVisibility(GONE);

                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                            progressLayout.setVisibility(GONE);
                            return false;
                        }
                    })
                    .error(UiRes.UiDrawableRes.no_photo)
                    .into(mProgresstarget);

        } else if (mediaFile instanceof VideoFile) {
            // For videos the thumbnail is loaded from the local video file itself as a bitmap, and
            // the progress layout is hidden at once because nothing reports progress for it.
            playButton.setVisibility(VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            progressLayout.setVisibility(GONE);
            largeImageView.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(FileUriUtils.fromFile(new File(mediaFile.getPath())))
                    .asBitmap()
                    .placeholder((UiRes.UiDrawableRes.message_video_placeholder))
                    .error(UiRes.UiDrawableRes.dm_img_forpic_normal)
                    .into(imageView);

        } else {
            // For pictures, downloadOnly fetches the source into Glide's disk cache and hands back
            // the cached File, which is then tiled; download fractions go to updateProgress.
            largeImageView.setVisibility(View.VISIBLE);
            ProgressTarget<String, File> mProgresstarget = new ProgressGlideTarget<>(
                    new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File file, GlideAnimation<? super File> animation) {
                            if (file != null) {
                                setLargeImageViewSourceFilePath(file);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            progressLayout.setVisibility(GONE);
                            //加载图片失败
                            float scale = DensityUtils.px2dip(mContext, DensityUtils.getScreenWidth(mContext)) * 1.0f / 175;

                            ImageSource imageSource = ImageSource.resource(UiRes.UiDrawableRes.no_photo);
                            imageSource.tiling(false);
                            largeImageView.setImage(imageSource, new ImageViewState(scale, new PointF(0, 0), 0));
                        }
                    }, this::updateProgress);

            mProgresstarget.setModel(imagePath);

            Object realM = null;
            if (!TextUtils.isEmpty(mHeaders) && !TextUtils.isEmpty(imagePath) && !imagePath.startsWith("file://")) {
                LazyHeaders.Builder builder = new LazyHeaders.Builder();
                builder.addHeader("openToken", mHeaders);
                LazyHeaders header = builder.build();
                realM = new GlideUrl(imagePath, header);
            }

            Glide.with(mContext)
                    .load(realM == null ? imagePath : realM)
                    .downloadOnly(mProgresstarget);
        }

    }

    public void startLoading() {
        //设置第一次显示的图片
        if (imageEditMap.containsKey(imagePath)) {
            imagePath = imageEditMap.get(imagePath);
        }
        if (imagePath != null && imagePath.startsWith("/")) {
            imagePath = String.format("file://%s", imagePath);
        }

        if (ImageCacheHelper.isCached(mContext.getApplicationContext(), thumbUrl)) {
            File thumbFile = ImageCacheHelper.getCachedFile(mContext.getApplicationContext(), thumbUrl);
            if (thumbFile != null) {
                setLargeImageViewSourceFilePath(thumbFile);
            }
        }

        // The progress layout stays visible until updateProgress, a load callback or a branch of
        // loadImage hides it.
        progressLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadImage();
            }
        }, 50);

    }

    /**
     * Reports whether the visible child can still scroll, so a parent pager can tell whether a
     * swipe should pan the zoomed image or change the page; the tiled view is asked first.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (largeImageView != null && largeImageView.getVisibility() == View.VISIBLE) {
            return largeImageView.canScrollHorizontally(direction);
        } else if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            return imageView.canScrollHorizontally(direction);
        }
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (largeImageView != null && largeImageView.getVisibility() == View.VISIBLE) {
            return largeImageView.canScrollVertically(direction);
        } else if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            return imageView.canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }

    /**
     * Captures what is currently drawn: the imageView for GIFs, otherwise the tiled view. Returns
     * null when no drawing cache could be built.
     */
    public Bitmap getImageBitmap() {
        Bitmap mBitmap = null;
        if (isGif) {
            if (imageView != null) {
                // 设置是否能获取到ImageView中的图像
                imageView.setDrawingCacheEnabled(true);
                // 创建一个和ImageView中的图像一样的Bitmap
                imageView.buildDrawingCache();
                // 取得创建的Bitmap
                Bitmap bp = imageView.getDrawingCache();
                if (bp != null) {
                    mBitmap = Bitmap.createBitmap(bp);
                }
                // Turns the drawing cache off again after the capture.
                imageView.setDrawingCacheEnabled(false);
            }
        } else if (largeImageView != null) {
            largeImageView.setDrawingCacheEnabled(true);
            largeImageView.buildDrawingCache();
            Bitmap bp = largeImageView.getDrawingCache();
            if (bp != null) {
                mBitmap = Bitmap.createBitmap(bp);
            }
            largeImageView.setDrawingCacheEnabled(false);
        }
        return mBitmap;

    }

    protected ViewGroup container;
    protected LayoutInflater inflater;


    /**
     * Chooses the layout by MIME type: exactly image/gif uses the GIF layout, and any other type,
     * including null, uses the touch layout. Both layouts must contain the ids looked up below.
     */
    protected void init() {
        if (mContentType != null) {
            isGif = mContentType.equals("image/gif");
        }
        int layoutId = UiRes.UiLayoutRes.choose_touch_image;
        if (isGif) {
            layoutId = UiRes.UiLayoutRes.choose_image;
        }
        View layout = LayoutInflater.from(getContext()).inflate(layoutId, this);
        largeImageView = (SubsamplingScaleImageView) layout.findViewById(UiRes.UiIdRes.large_image);

        // Zooming out keeps the whole image inside the view, and the EXIF orientation lets the
        // view rotate the picture itself.
        largeImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        largeImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
        largeImageView.setOnTouchListener(mTouchListener);
        largeImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        // Once the source size is known, double tap zooms to twice fit-to-width and back to the fitted
        // scale. For example, a 1080 px view with a 3000 px source zooms to 0.72.
        largeImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                int sw = largeImageView.getSWidth();
                int width = largeImageView.getWidth();
                largeImageView.setDoubleTapZoomScale(width * 2F / sw);
            }
        });
        largeImageView.setMaxScale(10.0f);
        largeImageView.setMinScale(0.1f);


        imageView = (ImageView) layout.findViewById(UiRes.UiIdRes.image);

        // Only imageView gets a long-click listener; long presses on the tiled view come from
        // mTouchListener instead.
        imageView.setOnLongClickListener(this);
        imageView.setOnClickListener(this);
        largeImageView.setOnClickListener(this);

        progressLayout = (LinearLayout) layout
                .findViewById(UiRes.UiIdRes.ll_progress);

        progressLayout.setBackgroundColor(getResources().getColor(
                UiRes.UiColorRes.transparent));
        progressView = (CircleProgressView) progressLayout
                .findViewById(UiRes.UiIdRes.downloadCricle);
        progressView.setVisibility(View.VISIBLE);

        final TextView loadingText = (TextView) progressLayout
                .findViewById(UiRes.UiIdRes.progresstext);
        loadingText.setText("Loading...");

        playButton = (ImageView) layout.findViewById(UiRes.UiIdRes.play_video);
        playButton.setBackgroundResource(UiRes.UiDrawableRes.messgae_video_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaFile != null && mediaFile instanceof VideoFile) {
                    try {
                        File file = new File(mediaFile.getPath());
                        if (file.exists()) {
                            String type = mediaFile.getMime();
                            if (TextUtils.isEmpty(type)) {
                                type = "video/*";
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(FileUriUtils.getContentUri(mContext, file), type);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Detects long presses on the tiled view. A message posted on ACTION_DOWN fires after 1000 ms
     * unless the finger moves beyond twice the system touch slop, or the gesture is lifted or
     * cancelled first.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        private float downX = 0f;
        private float downY = 0f;
        private float currentX = 0f;
        private float currentY = 0f;
        private final float touchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop() * 2;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    currentX = event.getX();
                    currentY = event.getY();
                    handler.sendEmptyMessageDelayed(longPressWhat, 1000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentX = event.getX();
                    currentY = event.getY();
                    // Squared distances are compared so no square root is needed. With a doubled
                    // slop of 16 px, moving 12 px in both x and y gives 288, which is over 256, so
                    // the long press is cancelled.
                    double offset = (currentX - downX) * (currentX - downX) + (currentY - downY) * (currentY - downY);
                    if ((offset > touchSlop * touchSlop)) {
                        handler.removeMessages(longPressWhat);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    handler.removeMessages(longPressWhat);
                    break;
            }
            // Returning false leaves the event to the tiled view, so panning and zooming keep
            // working.
            return false;
        }
    };

    /**
     * A tap on either image view goes to the listener; with no listener set, it finishes the
     * hosting Activity. The listener always receives index 0, not mPosition.
     */
    @Override
    public void onClick(View v) {
        boolean isFinish = true;
        if (v == imageView || v == largeImageView) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(0);
                isFinish = false;
            }
            if (isFinish && mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * Consumes the long click only when a listener exists; otherwise the event is left unhandled.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean isConsume = false;
        if (itemClickListener != null) {
            if ((largeImageView == v) || imageView == v) {
                itemClickListener.onItemLongClick(0);
                isConsume = true;
            }
        }
        return isConsume;
    }

    /**
     * Releases the tiled view's bitmaps when the page is discarded.
     */
    public void recycle() {
        if (largeImageView != null) {
            largeImageView.recycle();
        }
    }

    /**
     * A null map leaves the current entries in place. Otherwise the entries are copied, so later
     * changes to the caller's map do not reach this view. The map only affects loads started
     * afterwards by startLoading.
     */
    public void setImageEditMap(Map<String, String> imageEditMap) {
        if (imageEditMap != null) {
            this.imageEditMap.clear();
            this.imageEditMap.putAll(imageEditMap);
        }
    }

    public void setItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Replaces the displayed picture with the local file if it exists, using the same fit-to-width
     * scaling as downloaded pictures.
     */
    public void setOriginalPath(File orifinalFile) {
        if (largeImageView != null && orifinalFile != null && orifinalFile.exists()) {
            setLargeImageViewSourceFilePath(orifinalFile);
        }
    }
}
