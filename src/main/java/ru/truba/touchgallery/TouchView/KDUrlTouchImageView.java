/*
 * Shows one gallery media item inside a RelativeLayout: a GIF in a plain ImageView, a video as a
 * still frame with a play button, or a still image in a LargeImageView that can decode very large
 * files in tiles. The constructor works out the source path, thumbnail URL and headers from the
 * item, then init inflates one of two layouts by MIME type and wires the listeners. A caller then
 * invokes loadThumbnail, which rewrites the source path, shows any cached thumbnail and, 200 ms
 * later, runs showMedia to load the full media through Glide. Download progress flows through
 * ProgressImageTarget to a ProgressListener that drives the progress circle, and clicks and long
 * presses go to an ItemClickListener.
 */
package ru.truba.touchgallery.TouchView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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
import com.melvenix.android.integration.ImageCacheHelper;
import com.melvenix.android.integration.ProgressTarget;
import com.shizhefei.view.largeimage.BlockImageLoader;
import com.shizhefei.view.largeimage.LargeImageView;
import com.galvonex.ui.res.R;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.UriUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ru.truba.touchgallery.util.VideoPathResolver;
import ru.truba.touchgallery.bean.ImageItem;
import ru.truba.touchgallery.bean.MediaItem;
import ru.truba.touchgallery.bean.VideoItem;

/**
 * Acts as its own click and long-click listener so the GIF view and the large image view share one
 * handler.
 */
public class KDUrlTouchImageView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    public LargeImageView largeImageView;//普通图像展示控件
    public ImageView imageView;//动图的图像展示控件
    protected Context mContext;
    private MediaItem mediaItem;
    protected ViewGroup parentGroup;
    protected LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private int mPosition;
    /**
     * Set only in init from the MIME type; it picks the layout, the load path in showMedia and
     * which view getImageBitmap captures.
     */
    private boolean isGif = false;
    private String sourcePath;
    /**
     * Used as the ImageCacheHelper key for the quick preview; the constructor upgrades http to
     * https.
     */
    private String thumbnailUrl;
    /**
     * Filled from an ImageItem and attached to the request only for non-file sources.
     */
    private Map<String, String> mHeaders = new HashMap<>();
    private String mContentType;
    private long totalSize = 0;
    private long cachedSize = 0;
    //loading and text
    private LinearLayout progressLayout;
    private CircleProgressView progressCircle;
    private TextView progressText;
    public boolean isLoaded = false;
    private ImageView playButton;

    final float MAX_SCALE = 4.0f;
    final float MIN_SCALE = 0.5f;
    final float normalScale = 1.0f;
    final float doubleScale = 2.0f;
    /**
     * Maps an original source path to an edited one; only loadThumbnail reads it, so it must be
     * set before that call.
     */
    private Map<String, String> imageEditMap = new HashMap<>();

    /**
     * These two constructors do not call init, so no layout is inflated and the view fields stay
     * null.
     */
    public KDUrlTouchImageView(Context context) {
        super(context);
    }

    public KDUrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KDUrlTouchImageView(Context context, MediaItem mediaItem, ViewGroup parentGroup) {
        this(context, mediaItem, parentGroup, -1);
    }

    /**
     * mediaItem must be non-null, since its MIME type is read at once; every field init reads is
     * assigned before init runs.
     */
    public KDUrlTouchImageView(Context context, MediaItem mediaItem, ViewGroup parentGroup, int position) {
        super(context);
        mContext = context;
        mPosition = position;
        this.parentGroup = parentGroup;
        inflater = LayoutInflater.from(context);
        this.mediaItem = mediaItem;
        mContentType = mediaItem.getMimeType();

        // A video's path is resolved from its id and doubles as the thumbnail key; an item that is
        // neither type leaves both paths null.
        if (VideoItem.class.isInstance(mediaItem)) {
            sourcePath = VideoPathResolver.resolve(context, mediaItem.getId());
            thumbnailUrl = sourcePath;
        } else if (ImageItem.class.isInstance(mediaItem)) {
            sourcePath = mediaItem.getData();
            ImageItem imageItem = (ImageItem) mediaItem;
            thumbnailUrl = imageItem.getThumbnail();
            mHeaders.putAll(imageItem.getHeaders());
        }

        if (thumbnailUrl != null && thumbnailUrl.startsWith("http://")) {
            thumbnailUrl = thumbnailUrl.replace("http://", "https://");
        }
        init();
    }

    /**
     * 展示大图
     */
    private void showMedia() {
        // This runs from a delayed post, so the host Activity may be gone; isDestroyed exists only
        // from API 17, so older devices skip the check.
        if (mContext == null) return;
        if (Activity.class.isInstance(mContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (((Activity) mContext).isDestroyed()) {
                return;
            }
        }

        if (isGif) {//是gif动画
            largeImageView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The GIF path passes an empty progress listener, so the circle never advances; the
            // layout is hidden by the target on success or by the request listener on either
            // outcome.
            ProgressTarget target = new ProgressImageTarget<GifDrawable>(new SimpleTarget<GifDrawable>() {
                @Override
                public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                    resource.start();
                    progressLayout.setVisibility(View.GONE);
                }
            }, new ProgressListener() {
                @Override
                public void onProgress(float progress) {
                }
            });
            target.setModel(sourcePath);
            Glide.with(mContext)
                    .load(sourcePath)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .listener(new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                            progressLayout.setVisibility(GONE);
                            // Returning false from both callbacks lets Glide go on to deliver the
                            // result or the error drawable to the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressLayout.setVisibility(GONE);
                            return false;
                        }
                    })
                    .error(R.drawable.no_photo)
                    .into(target);
        } else {//不是gif动画
            // A video shows a frame loaded from its local file; the progress layout is hidden at
            // once and the return skips the download path below.
            if (VideoItem.class.isInstance(mediaItem)) {
                playButton.setVisibility(VISIBLE);
                imageView.setVisibility(VISIBLE);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                progressLayout.setVisibility(View.GONE);
                largeImageView.setVisibility(GONE);
                Glide.with(mContext).load(UriUtils.fromFile(new File(mediaItem.getData()))).asBitmap().placeholder(R.drawable.message_video_placeholder).error(R.drawable.dm_img_forpic_normal).into(imageView);
                return;
            }
            largeImageView.setVisibility(VISIBLE);
            // Still images are first downloaded to a file, then decoded in a way that depends on
            // their pixel size.
            ProgressTarget target = new ProgressImageTarget<>(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(final File file, GlideAnimation<? super File> glideAnimation) {//文件加载完成
                    if (file != null) {
                        //判断大小，不太大的直接解码为Bitmap显示
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Reads only the dimensions without allocating pixels; if the file cannot
                        // be decoded both come back as -1 and the Glide bitmap branch is taken.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        int height = options.outHeight;
                        int width = options.outWidth;
                        // A side over 4000 pixels uses tiled decoding; e.g. 3000x5000 goes to the
                        // block loader, while 3000x3000 is decoded whole into one Bitmap.
                        if (height > 4000 || width > 4000) {
                            largeImageView.setImage(new com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory(file));
                            largeImageView.setOnImageLoadListener(new BlockImageLoader.OnImageLoadListener() {
                                @Override
                                public void onBlockImageLoadFinished() {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadFail(Exception e) {
                                    // If tiled loading fails, the same file is decoded by Glide
                                    // into a single Bitmap instead.
                                    Glide.with(mContext).load(file).asBitmap().into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            largeImageView.setImage(resource);
                                        }
                                    });
                                }

                                @Override
                                public void onLoadImageSize(int width, int height) {
                                }
                            });
                        } else {
                            Glide.with(mContext).load(file).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    largeImageView.setImage(resource);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // On a failed download the progress layout is hidden and the placeholder
                    // drawable is shown.
                    progressLayout.setVisibility(View.GONE);
                    largeImageView.setImage(R.drawable.no_photo);
                }
            }, new ProgressListener() {//文件下载进度监听
                @Override
                public void onProgress(float progress) {
                    // Turns the fraction into a percent, e.g. 0.456 becomes 45; the 1f sent by
                    // onDownloaded gives 100 and hides the layout.
                    int progressInt = (int) (progress * 100);
                    if (progressInt >= 100) {
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        // Makes the layout visible again if an earlier callback had hidden it
                        // before the download finished.
                        if (progressLayout.getVisibility() == View.GONE) {
                            progressLayout.setVisibility(View.VISIBLE);
                        }
                        progressCircle.setProgress(progressInt);
                    }
                }
            });
            target.setModel(sourcePath);
            String url = sourcePath;
            GlideUrl glideUrl = null;
            if (mHeaders != null && mHeaders.size() > 0 && !TextUtils.isEmpty(sourcePath) && !sourcePath.startsWith("file://")) {
                LazyHeaders.Builder headersFactory = new LazyHeaders.Builder();
                for (String key : mHeaders.keySet()) {
                    headersFactory.addHeader(key, mHeaders.get(key));
                }
                LazyHeaders headers = headersFactory.build();
                glideUrl = new GlideUrl(url, headers);
            }

            // downloadOnly hands the target a File rather than a decoded image, which the size
            // check above relies on.
            Glide.with(mContext).load(glideUrl != null ? glideUrl : url).downloadOnly(target);
        }
    }

    /**
     * @description 加载缩略图
     */
    public void loadThumbnail() {
        // Only one level of lookup: an edited path that is itself a key is not followed again.
        if (imageEditMap.containsKey(sourcePath)) {
            sourcePath = imageEditMap.get(sourcePath);
        }
        if (sourcePath != null && sourcePath.startsWith("/")) {
            sourcePath = String.format("file://%s", sourcePath);
        }
        // A cached thumbnail is drawn into the large image view at once as a preview until the
        // full image replaces it.
        if (ImageCacheHelper.isCached(mContext.getApplicationContext(), thumbnailUrl)) {//缩略图缓存时
            File photo = ImageCacheHelper.getCachedFile(mContext.getApplicationContext(), thumbnailUrl);
            if (photo != null) {
                Glide.with(mContext).load(photo).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        largeImageView.setImage(resource);
                    }
                });
            }
        }
        progressLayout.setVisibility(VISIBLE);
        // The full load starts 200 ms later on the UI thread; showMedia checks again that the
        // Activity is still alive.
        progressLayout.postDelayed(new Runnable() {//延迟200ms展示大图
            @Override
            public void run() {
                showMedia();
            }
        }, 200);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {

        // Delegates to whichever child is visible, large image view first, so an enclosing
        // scrolling parent can ask whether the image can still pan that way.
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
     * @description 获取图片Bitmap对象
     */
    public Bitmap getImageBitmap() {
        // Snapshots what is drawn on screen, including any zoom, not the source file; the cache is
        // copied before it is disabled, because disabling it drops the cached bitmap.
        Bitmap bmp;
        if (isGif) {
            if (imageView != null) {
                imageView.setDrawingCacheEnabled(true);
                imageView.buildDrawingCache();
                bmp = Bitmap.createBitmap(imageView.getDrawingCache());
                imageView.setDrawingCacheEnabled(false);
                return bmp;
            }
        } else {
            if (largeImageView != null) {
                largeImageView.setDrawingCacheEnabled(true);
                largeImageView.buildDrawingCache();
                bmp = Bitmap.createBitmap(largeImageView.getDrawingCache());
                largeImageView.setDrawingCacheEnabled(false);
                return bmp;
            }
        }

        // Reached when the view for the current mode is null.
        return null;
    }

    /**
     * @description 初始化
     */
    protected void init() {
        // A null MIME type leaves isGif false, so the item uses the still-image layout.
        if (mContentType != null) {
            isGif = mContentType.equals("image/gif");
        }

        int layoutResId = R.layout.choose_touch_image;
        if (isGif) {
            layoutResId = R.layout.choose_image;
        }

        View view = LayoutInflater.from(getContext()).inflate(layoutResId, this);
        largeImageView = (LargeImageView) view.findViewById(R.id.large_image);
        // The touch listener returns false, so the large image view still handles its own pan and
        // zoom; the listener only times long presses.
        largeImageView.setOnTouchListener(mTouchListener);//主要是为了处理长按事件
        imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setOnLongClickListener(this);
        imageView.setOnClickListener(this);
        largeImageView.setOnClickListener(this);
        progressLayout = (LinearLayout) view.findViewById(R.id.ll_progress);
        progressLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        progressCircle = (CircleProgressView) progressLayout.findViewById(R.id.downloadCricle);
        progressCircle.setVisibility(View.VISIBLE);
        progressText = (TextView) progressLayout.findViewById(R.id.progresstext);
        progressText.setText("Loading...");

        playButton = (ImageView) view.findViewById(R.id.play_video);
        playButton.setBackgroundResource(R.drawable.messgae_video_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //正常的打开视频的方式
                if (mediaItem != null && VideoItem.class.isInstance(mediaItem)) {
                    // Data with no URI scheme is treated as a file path and turned into a content
                    // URI; the read grant lets the external player open it.
                    Uri uri = Uri.parse(mediaItem.getData());
                    if (uri.getScheme() == null) {
                        uri = FileUriUtils.getContentUri(mContext, new File(mediaItem.getData()));
                    }
                    //调用系统自带的播放器
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed player handles this video.
                    }
                }
            }
        });
    }

    /**
     * Wraps a Glide target and converts byte counts from the download into a fraction for the
     * ProgressListener.
     */
    private static class ProgressImageTarget<Z> extends ProgressTarget<String, Z> {

        private ProgressListener progressListener;

        public ProgressImageTarget(Target<Z> target, ProgressListener progressListener) {
            super(target);
            this.progressListener = progressListener;
        }

        @Override
        protected void onProgress(long soFarSize, long totalSize) {
            if (progressListener != null) {
                // E.g. 512 of 2048 bytes gives 0.25; with a total of 0 the float division gives
                // Infinity or NaN instead of throwing.
                progressListener.onProgress(soFarSize * 1f / totalSize);
            }
        }

        @Override
        protected void onConnecting() {
        }

        @Override
        protected void onDelivered() {
        }

        @Override
        protected void onDownloaded() {
            // Sends a final 1f so the progress layout is hidden even if no byte update reached the
            // total.
            if (progressListener != null) {
                progressListener.onProgress(1f);
            }
        }

        @Override
        public float getProgressStep() {
            return 0.1f;
        }
    }


    /**
     * Times long presses on the large image view: a press schedules a message for 1000 ms, and
     * moving beyond twice the system touch slop, lifting or cancelling removes it.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        private float downX = 0, downY = 0, moveX = 0, moveY = 0;
        private final float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    moveX = event.getX();
                    moveY = event.getY();
                    longPressHandler.sendEmptyMessageDelayed(longPressWhat, 1000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();
                    moveY = event.getY();
                    // Squared distances are compared, so no square root is needed; e.g. with a
                    // slop of 16 px a move of 12 px right and 12 px down (288 versus 256) cancels.
                    if ((moveX - downX) * (moveX - downX) + (moveY - downY) * (moveY - downY) > touchSlop * touchSlop) {
                        longPressHandler.removeMessages(longPressWhat);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    longPressHandler.removeMessages(longPressWhat);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Must stay a compile-time constant because the handler uses it as a case label.
     */
    private final int longPressWhat = 1;
    /**
     * Runs on the main thread and always reports index 0, like the other callbacks here.
     */
    private Handler longPressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case longPressWhat:
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(0);
                    }
                    break;
            }
        }
    };

    /**
     * With no listener set, a tap on the image closes the host Activity if the context is one.
     */
    @Override
    public void onClick(View v) {
        if (v == imageView || v == largeImageView) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(0);
            } else {
                if (mContext instanceof Activity) {
                    ((Activity)mContext).finish();
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemClickListener != null && (largeImageView == v || imageView == v)) {
            itemClickListener.onItemLongClick(0);
            // Returning true consumes the long press so no click follows it.
            return true;
        }

        return false;
    }

    /**
     * Null or recycled bitmaps are ignored; only the GIF view is updated.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * A null map leaves the current entries; otherwise the entries are copied, so later changes to
     * the caller's map have no effect.
     */
    public void setImageEditMap(Map<String, String> imageEditMap) {
        if (imageEditMap != null) {
            this.imageEditMap.clear();
            this.imageEditMap.putAll(imageEditMap);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Shows the file through the tiled decoder directly, without the download and size check in
     * showMedia.
     */
    public void setOriginalPath(File file) {
        if (largeImageView != null) {
            largeImageView.setImage(new com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory(file));
        }
    }

    /**
     * Receives the download fraction, with 1 sent when the download is done.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }
}
