/*
 * Renders image and emoticon chat messages inside a bubble. bindMessage picks the source address
 * and decides whether the content is a still bitmap or an animated drawable. It then sizes the
 * ImageView through computeImageSize and applyImageSize and hands off to loadImage, which prefers
 * an existing local file over a network request. When there is neither a usable local file nor a
 * stored size, the image is fetched once just to measure it, and the measured size is written back
 * through persistImageSize on a background thread. Every asynchronous callback compares the msgId
 * tagged on the ImageView with its own entity, so results that arrive after the holder is rebound
 * to another message are dropped.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.emoticon.item.BasicEmotionSet;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.manager.EmotionDataManager;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.galvonex.common.ui.widget.CircleProgressView;
import com.galvonex.im.chat.adapter.action.ImageMsgClickHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.ImageMsgEntity;
import com.galvonex.utils.ViewSizer;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import transformations.BubbleCornerTransformation;
import transformations.CenterCropTransformation;

/**
 * for [图片消息, 表情消息].
 */
public class ImageMsgHolder extends ContentHolder {

    // 图片显示的最大宽度
    private int maxWidth;
    // 图片显示的最小宽度
    private int minWidth;
    // 图片显示的最大高度
    private int maxHeight;
    // 图片显示的最小高度
    private int minHeight;

    private ImageView imageView;


    private View layout;
    private View placeholderView;

    private Activity activity;
    private ImageMsgClickHandler.ImageActionListener clickListener;
    private int radius;
    private CircleProgressView progressView;

    public ImageMsgHolder(Activity activity, View itemView, ImageMsgClickHandler.ImageActionListener listener) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.chatting_msg_item_image);
        progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress);
        layout = itemView.findViewById(R.id.image_layout);
        placeholderView = itemView.findViewById(R.id.placeholder_view);

        this.activity = activity;
        this.clickListener = listener;

        // Widest bubble allowed: screen width less 140dp. For a 1080px screen at density 3 this is
        // 1080 - 420 = 660px.
        this.maxWidth = ViewSizer.getScreenWidth(activity) - ImageCaptureUtil.dip2px(activity, 140f);
        this.minWidth = ImageCaptureUtil.dip2px(activity, 80f);
        this.maxHeight = ImageCaptureUtil.dip2px(activity, 200f);
        this.minHeight = ImageCaptureUtil.dip2px(activity, 70f);
        // Corner radius passed to BubbleCornerTransformation for still images.
        this.radius = ImageCaptureUtil.dip2px(activity, 12f);
    }

    /**
     * Fixes the ImageView to size[0] by size[1] pixels, as produced by computeImageSize or by the
     * fallback sizes in bindMessage. It then empties the view's current bounds until the next
     * layout pass applies the new size.
     */
    private void applyImageSize(int[] size) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        imageView.setLayoutParams(lp);
        imageView.layout(0, 0, 0, 0);
    }

    /**
     * Writes entity.width and entity.height into the message's paramJson, both on the entity and
     * in the message cache for groupId. This runs on a new thread so binding is not blocked, and
     * does nothing without a group id or an entity.
     */
    private void persistImageSize(final ImageMsgEntity entity, final String groupId) {
        if (TextUtils.isEmpty(groupId) || null == entity) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                try {
                    JSONObject param = new JSONObject(entity.paramJson);
                    param.put("width", entity.width);
                    param.put("height", entity.height);
                    // 更新引用的部分的 json
                    entity.paramJson = param.toString();
                    // 更新数据库
                    MsgCacheItem.updateImageMsgParam(groupId, entity.msgId, param.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Emitted even when the JSON update failed. The success consumer ignores the
                // value, and only exceptions escaping subscribe reach the error consumer.
                e.onNext(new Object());
            }
        }).subscribeOn(Schedulers.newThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Hides the circular progress first because the holder is reused. It is shown only for a
     * message not displayed on the left, loaded as a bitmap, whose status is 3 and whose percent
     * is below 100. At 100 the bar stays hidden, though its value is still set.
     */
    private void updateProgress(boolean isBitmap, ImageMsgEntity entity) {
        progressView.setVisibility(View.GONE);
        // 不是别人发给自己的, 并且, 是发送中的
        if (!entity.isLeftShow() && isBitmap && entity.status == 3) {
            if (entity.percent < 100) {
                progressView.setVisibility(View.VISIBLE);
            }
            progressView.setProgress(entity.percent);
        }
    }

    /**
     * Extra HTTP headers copied onto network requests built in loadImage when no local file is
     * used; each map entry becomes one LazyHeaders header.
     */
    private Map<String, String> requestHeaders = new HashMap<>();

    @SuppressLint("CheckResult")
    private void loadImage(boolean isBitmap, String imageUrl, String localPath, int width, int height, boolean isLeft
            , final ImageMsgEntity entity) {
        // A local path counts only when the file actually exists; otherwise f stays null and the
        // remote address is loaded.
        File f = null;
        if (!TextUtils.isEmpty(localPath)) {
            File temp = new File(localPath);
            if (temp.exists()) {
                f = temp;
            }
        }
        GlideUrl gUrl = null;
        if (isBitmap) {

            // 使用 https 来加载图片
            if (imageUrl != null && imageUrl.startsWith("http://")) {
                imageUrl = imageUrl.replace("http://", "https://");
            }

            // Bubble corner style: 2 when the frame holder has quick expressions, otherwise 0 for
            // left-side messages and 1 for right-side ones.
            int cornerType = getFrameHolder().hasQuickExprs() ? 2 : (isLeft ? 0 : 1);
            // The image is cropped to the size computed by computeImageSize first and only then
            // has its bubble corners cut, so the corners match the final dimensions.
            Transformation[] transformations = {
                    new CenterCropTransformation(activity, width, height), new BubbleCornerTransformation(activity, radius,
                    cornerType)};

            // Headers are attached only for addresses starting with http when no local file
            // exists; any other string is loaded as it is.
            if (f == null && requestHeaders != null) {

                if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
                    LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
                    for (String key : requestHeaders.keySet()) {
                        headersBuilder.addHeader(key, requestHeaders.get(key));
                    }
                    LazyHeaders headers = headersBuilder.build();
                    gUrl = new GlideUrl(imageUrl, headers);
                }
            }

            RequestManager requestManager = Glide.with(activity);
            // Load priority: the existing local file, then the header-carrying GlideUrl, then the
            // raw address string, which may be null when bindMessage found no fileId.
            Object loadModel;
            if (f != null) {
                loadModel = f;
            } else if (gUrl != null) {
                loadModel = gUrl;
            } else {
                loadModel = imageUrl;
            }

            requestManager.load(loadModel).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(0)
                    .transform(transformations)
                    .listener(new RequestListener() {
                        // Both callbacks return false, so Glide still delivers the result or the
                        // error to the target below.
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(new ImageViewTarget(imageView) {
                        protected void showBitmap(Bitmap resource) {
                            // The view may have been rebound to another message while loading, so
                            // only an entity whose msgId matches the current tag gets the bitmap.
                            ImageMsgEntity oriEntity = (ImageMsgEntity) imageView.getTag();
                            if (oriEntity == null
                                    || !TextUtils.equals(oriEntity.msgId, entity.msgId)) {
                                return;
                            }

                            // With quick expressions present, the bubble background is removed so
                            // only the corner-cut image shows.
                            if (getFrameHolder().hasQuickExprs()) {
                                layout.setBackgroundResource(0);
                            }

                            placeholderView.setVisibility(View.GONE);
                            imageView.setImageBitmap(resource);
                        }

                        // Glide hands the decoded resource to setResource, and routing it through
                        // showBitmap adds the stale-view check.
                        @Override
                        protected void setResource(Object resource) {
                            showBitmap((Bitmap) resource);
                        }
                    });
        } else {
            // Animated branch: it uses the same model choice as above, but with no https rewrite
            // and no crop or corner transformations; the result may be a GifDrawable.
            RequestManager requestManager = Glide.with(activity);

            Object loadModel;
            if (f == null && requestHeaders != null) {
                if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
                    LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
                    for (String key : requestHeaders.keySet()) {
                        headersBuilder.addHeader(key, requestHeaders.get(key));
                    }
                    LazyHeaders headers = headersBuilder.build();
                    gUrl = new GlideUrl(imageUrl, headers);
                }
            }

            if (f != null) {
                loadModel = f;
            } else if (gUrl != null) {
                loadModel = gUrl;
            } else {
                loadModel = imageUrl;
            }

            // dontAnimate sets the drawable without a fade-in, and placeholder(0) leaves the
            // cleared ImageView empty while loading.
            requestManager.load(loadModel).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(0)
                    .listener(new RequestListener<Object, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean
                                isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean
                                isFirstResource) {
                            return false;
                        }
                    }).into(new ImageViewTarget(imageView) {
                protected void showDrawable(GlideDrawable resource) {
                    ImageMsgEntity oriEntity = (ImageMsgEntity) imageView.getTag();
                    if (oriEntity == null
                            || !TextUtils.equals(oriEntity.msgId, entity.msgId)) {
                        return;
                    }

                    // Animated content gets its own bubble background unless quick expressions are
                    // present, in which case the background is cleared.
                    layout.setBackgroundResource(getFrameHolder().hasQuickExprs() ? 0 : R.drawable
                            .bg_msg_bubble_gif_image_normal);
                    placeholderView.setVisibility(View.GONE);
                    imageView.setImageDrawable(resource);
                    // The drawable is set by hand rather than through the default target logic, so
                    // a GIF is started explicitly to make it play.
                    if (resource instanceof GifDrawable) {
                        resource.start();
                    }
                }

                @Override
                protected void setResource(Object resource) {
                    showDrawable((GlideDrawable) resource);
                }
            });
        }
    }

    /**
     * 根据原始大小, 计算显示大小
     */
    private int[] computeImageSize(boolean isBitmap, int width, int height) {
        // Scales the original size to a fixed 140dp height while keeping the aspect ratio. It then
        // clamps the width to [minWidth, maxWidth], rescaling the height along with it, and
        // finally clamps the height alone to [minHeight, maxHeight]. Example at density 1 with a
        // 720px screen (maxWidth 580): 1000x500 becomes 280x140 and passes unchanged. 2000x100
        // becomes 2800x140; width capping then gives 580x29, and the height floor makes it 580x70.
        int oriWidth = width;
        int oriHeight = height;
        int dstHeight = ImageCaptureUtil.dip2px(activity, 140f);
        if (oriHeight != dstHeight) {
            // 保持宽高比
            oriWidth = (int) ((float) (oriWidth * dstHeight) / oriHeight);
            oriHeight = dstHeight;
        }

        int showWidth = oriWidth;
        int showHeight = oriHeight;

        // 如果宽度超过了系统允许的最大值, 调整宽度
        if (oriWidth > maxWidth && oriWidth >= 0) {
            showHeight = (int) ((float) (oriHeight * maxWidth) / oriWidth);
            showWidth = maxWidth;
        }

        // 如果宽度小于系统允许的最小值, 调整宽度
        if (oriWidth < minWidth) {
            // A width of zero or less skips the rescale so it is never used as a divisor, leaving
            // showHeight from the first step.
            if (oriWidth > 0) {
                showHeight = (int) ((float) (oriHeight * minWidth) / oriWidth);
            }
            showWidth = minWidth;
        }

        // 如果高度超过了系统的最大允许值, 调整高度
        if (showHeight > maxHeight) {
            showHeight = maxHeight;
        } else if (showHeight < minHeight) {  // 如果高度小于系统允许的最小值, 调整高度
            showHeight = minHeight;
        }
        // Height is clamped independently of width, so when both limits apply the returned pair no
        // longer keeps the original aspect ratio, as in the 580x70 example.
        return new int[]{showWidth, showHeight};
    }

    /**
     * 1. 设置宽高
     * 2. 设置loading
     * 3. 设置处理事件
     */
    @SuppressLint("CheckResult")
    public void bindMessage(final ImageMsgEntity entity, final MsgViewContext context) {

        // A null entity leaves the view as it was last bound.
        if (null == entity) {
            return;
        }

        // Both views carry the entity: the click handler reads layout's tag at click time, and the
        // async image callbacks compare imageView's tag msgId. Both tags must therefore be set
        // before any load starts.
        layout.setTag(entity);
        imageView.setTag(entity);
        entity.parseParam();
        // Resets state left by the previous message this recycled holder showed: the image is
        // cleared and the side-specific bubble and the placeholder are restored.
        imageView.setImageDrawable(null);
        layout.setBackgroundResource(entity.isLeftShow() ? R.drawable.bg_msg_bubble_left_image_normal : R
                .drawable.bg_msg_bubble_right_image_normal);
        placeholderView.setVisibility(View.VISIBLE);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    ImageMsgEntity oriEntity = (ImageMsgEntity) layout.getTag();
                    clickListener.onImageClick(oriEntity);
                }
            }
        });

        // realUrl stays null when fileId is empty or paramJson is null. isBitmap starts true and
        // is cleared for emoticons and GIFs, which load as animated drawables.
        String realUrl = null;
        boolean isBitmap = true;
        if (!TextUtils.isEmpty(entity.fileId) && null != entity.paramJson) {
            if (entity.isOriginalEmoji() || entity.ftype == 2) {
                String imageUrl = entity.fileId;
                String emotionUrl = null;
                // Searches every non-basic emotion set for an item with a matching fileId. break
                // leaves only the inner loop, so a match in a later set overwrites one found
                // earlier.
                for (EmotionSet set : EmotionDataManager.getInstance().getAllEmotionSets()) {
                    if (set.getEmotions() == null) {
                        continue;
                    }
                    // 忽略基础表情
                    if (set instanceof BasicEmotionSet) {
                        continue;
                    }
                    for (EmotionItem item : set.getEmotions()) {
                        if (imageUrl.equals(item.getFileId())) {
                            emotionUrl = set.getBaseUri() + item.getGifPicture();
                            break;
                        }
                    }
                }

                // With no local emotion match, the original-size download address for the fileId
                // is used instead.
                if (emotionUrl == null) {
                    realUrl = YzjRemoteUrlAssembler.getDownloadUrl(imageUrl, YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "xuntong");
                } else {
                    realUrl = emotionUrl;
                }
                isBitmap = false;
            } else if (TextUtils.equals(entity.ext, "gif")) {
                realUrl = YzjRemoteUrlAssembler.getDownloadUrl(entity.fileId, YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "xuntong");
                isBitmap = false;
            } else if (entity.msgType == 4) {
                // For msgType 4, fileId itself is used as the address.
                realUrl = entity.fileId;
            } else {
                // Other still images use the W280 download variant.
                realUrl = YzjRemoteUrlAssembler.getDownloadUrl(entity.fileId, YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");
            }
        }

        updateProgress(isBitmap, entity);

        int[] size = null;
        // Local-file branch: the size is read from the file when unknown, and a .gif path forces
        // the animated loader whatever address was chosen.
        if (!TextUtils.isEmpty(entity.localPath) && new File(entity.localPath).exists()) {
            if (entity.width == 0) {
                // Measured from the file, stored on the entity and persisted, so later binds with
                // a non-zero width skip this read.
                int[] t = ImageCaptureUtil.getImageSize(entity.localPath);
                entity.width = t[0];
                entity.height = t[1];
                if (context != null) {
                    persistImageSize(entity, context.groupId);
                }
            }
            if (!TextUtils.isEmpty(entity.localPath) && entity.localPath.endsWith(".gif")) {
                isBitmap = false;
            }
            size = computeImageSize(isBitmap, entity.width, entity.height);
            applyImageSize(size);
            loadImage(isBitmap, realUrl, entity.localPath, size[0], size[1], entity.isLeftShow(), entity);
        } else {
            // Unknown size and no local file: a default frame of 181x140dp for stills or 140x140dp
            // for animated content is shown, and the image is then fetched once to measure it.
            if (entity.width == 0 || entity.height == 0) {
                int[] defaultSize = new int[2];
                if (isBitmap) {
                    defaultSize[0] = ImageCaptureUtil.dip2px(activity, 181f);
                    defaultSize[1] = ImageCaptureUtil.dip2px(activity, 140f);
                    applyImageSize(defaultSize);
                } else {
                    defaultSize[0] = ImageCaptureUtil.dip2px(activity, 140f);
                    defaultSize[1] = ImageCaptureUtil.dip2px(activity, 140f);
                    applyImageSize(defaultSize);
                }
                // Without a fileId there is nothing to fetch, so the default frame stays empty.
                if (TextUtils.isEmpty(entity.fileId)) {
                    return;
                }

                // 使用 https 来加载图片
                if (realUrl != null && realUrl.startsWith("http://")) {
                    realUrl = realUrl.replace("http://", "https://");
                }

                final boolean finalIsBitmap = isBitmap;
                final String finalUrl = realUrl;

                // The 500x500 SimpleTarget only receives the drawable so its intrinsic size can be
                // read; the real display load follows inside onResourceReady.
                Glide.with(activity).load(realUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<GlideDrawable>(500,
                                500) {

                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                // Skips the result if the holder was rebound to another message
                                // while measuring.
                                ImageMsgEntity oriEntity = (ImageMsgEntity) imageView.getTag();
                                if (oriEntity == null
                                        || !TextUtils.equals(oriEntity.msgId, entity.msgId)) {
                                    return;
                                }

                                // The measured size is stored and persisted, the view is resized
                                // and the reply area width adjusted before the display load. The
                                // empty local path makes loadImage use the network address.
                                entity.width = resource.getIntrinsicWidth();
                                entity.height = resource.getIntrinsicHeight();
                                if (context != null) {
                                    persistImageSize(entity, context.groupId);
                                }
                                int[] size = computeImageSize(finalIsBitmap, entity.width, entity
                                        .height);
                                applyImageSize(size);
                                getFrameHolder().adjustReplyWidth(entity);
                                loadImage(finalIsBitmap, finalUrl, "", size[0], size[1], oriEntity.isLeftShow
                                        (), oriEntity);
                            }
                        });
                return;
            } else {
                // With a stored size, the display size is computed directly and the shared resize
                // and load steps below run without a measuring fetch.
                size = computeImageSize(isBitmap, entity.width, entity.height);
            }
            applyImageSize(size);
            loadImage(isBitmap, realUrl, entity.localPath, size[0], size[1], entity.isLeftShow(), entity);
        }
    }
}
