/*
 * Shows the first forwarded message as a sized image thumbnail. The image comes from a local file
 * when msgType is 4, or from a server file id in the message's JSON param otherwise. bindMessages
 * works out the image's pixel size. loadImage then fits the view to 160 dp wide for landscape or
 * 150 dp tall for portrait, and loads the picture. A tap opens a single-picture preview for a
 * local file, or the full-size viewer for a server image.
 */
package com.galvonex.im.forward.content;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.forward.contract.ForwardClickListener;
import com.galvonex.im.forward.contract.ForwardContentContract;
import com.galvonex.ui.activity.SinglePicturePreviewActivity;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.bean.ImageInfo;

public class ImageContentHolder implements ForwardContentContract {
    /**
     * Inflated in initView, which must run before bindMessages.
     */
    private ImageView imageView;

    @Override
    public void initView(Context context, FrameLayout container) {
        View view = LayoutInflater.from(context).inflate(R.layout.forward_image_content, container, true);
        imageView = view.findViewById(R.id.forward_image_item);
    }

    /**
     * The forward click listener is not used; taps are handled by the image's own listeners.
     */
    @Override
    public void setClickListener(ForwardClickListener contentListener) {

    }

    @Override
    public void bindMessages(final List<SendMessageItem> messageItems) {
        if (messageItems == null || messageItems.size() == 0) {
            return;
        }
        final SendMessageItem item = messageItems.get(0);
        // Only msgType 4 may arrive without a param; any other type needs a JSON param.
        if (item.msgType != 4
                && TextUtils.isEmpty(item.param)) {
            return;
        }
        try {
            if(item.msgType == 4) {
                if (TextUtils.isEmpty(item.localPath)) {
                    return;
                }

                // A bounds-only decode fills outWidth and outHeight without allocating the bitmap.
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(item.localPath, options);

                loadImage(options.outWidth, options.outHeight, null, new File(item.localPath));

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SinglePicturePreviewActivity.start(imageView.getContext(), item.localPath);
                    }
                });
            } else {
                JSONObject json = new JSONObject(item.param);
                final String fileId = json.optString("file_id");
                if(TextUtils.isEmpty(fileId)) {
                    return;
                }

                // picWidth and picHeight win. width and height are read only when both are 0 or
                // absent, because optInt returns 0 for a missing key.
                int width = json.optInt("picWidth");
                int height = json.optInt("picHeight");
                if (width == 0 && height == 0) {
                    width = json.optInt("width");
                    height = json.optInt("height");
                }

                final String url = YzjRemoteUrlAssembler.getDownloadUrl(fileId, YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");
                // If either side is still 0, the size is first fetched for the url, and the view
                // is sized in the callback. That callback can arrive after this method has
                // returned.
                if (width == 0 || height == 0) {
                    ImageLoaderUtils.loadImageSize(imageView.getContext(), url, new ImageLoaderUtils.SizeCallback() {
                        @Override
                        public void onSizeReady(int originWidth, int originHeight, int cropWidth, int cropHeight) {
                            loadImage(originWidth, originHeight, url, null);
                        }
                    });
                } else {
                    loadImage(width, height, url, null);
                }

                // The viewer gets one ImageInfo marked as a server image by file id, opened at
                // index 0.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.fromServer = 1;
                        imageInfo.idOnServer = fileId;
                        list.add(imageInfo);
                        MultiImagesFrameActivity.launchShowOriginal(imageView.getContext(), null, list, 0);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes the longer side and scales the other side in integer math. Example at density 2:
     * 800x600 gives width 320 px and height 320 * 600 / 800 = 240 px. 600x1200 gives height 300 px
     * and width 300 * 600 / 1200 = 150 px. Equal sides keep the layout's own size. A file wins
     * over the url when both are given.
     */
    private void loadImage(int width, int height, String url, File file) {
        ViewGroup.LayoutParams gl = imageView.getLayoutParams();
        if (width > height) {
            gl.width = ImageCaptureUtil.dip2px(MelvenixApplication.getContext(), 160);
            gl.height = gl.width * height / width;
            imageView.setLayoutParams(gl);
        } else if (width < height) {
            gl.height = ImageCaptureUtil.dip2px(MelvenixApplication.getContext(), 150);
            gl.width = gl.height * width / height;
            imageView.setLayoutParams(gl);
        }

        // Loads through the application context, with image_default_pic as the default image.
        Context context = MelvenixApplication.getContext();
        if (file != null) {
            ImageLoaderUtils.displayFileImage(context, file, R.drawable.image_default_pic, imageView);
        } else {
            ImageLoaderUtils.displayImageWithDefault(context, url, imageView, R.drawable.image_default_pic);
        }
    }

    /**
     * This holder does not show group info.
     */
    @Override
    public void setGroupInfo(boolean isRobot, String groupTitle) {

    }
}
