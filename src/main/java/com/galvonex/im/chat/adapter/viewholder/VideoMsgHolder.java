/*
 * Binds a video message bubble: a preview image clipped to the bubble shape, size and duration
 * labels, and either a play icon, a compression spinner or a circular progress view. bind parses
 * the entity's params, builds the preview URL, sets the progress state, and then loads the image.
 * A click passes the entity, the progress and play views, an https form of the URL and the message
 * count to the VideoActionListener.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.DensityUtil;
import com.galvonex.common.ui.widget.CircleProgressView;
import com.galvonex.im.chat.adapter.action.VideoActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.VideoMsgEntity;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;
import com.galvonex.utils.TimeFormatter;

import java.text.DecimalFormat;

public class VideoMsgHolder extends ContentHolder {

    public View videoContainer;
    private Activity activity;
    public ImageView previewImage;
    private VideoActionListener listener;
    public ImageView playIcon;
    public TextView sizeText;
    public TextView lengthText;
    private CircleProgressView circleProgress;
    private ProgressBar compressProgress;
    private View darkMask;

    public VideoMsgHolder(Activity activity, View view, VideoActionListener listener) {
        super(view);
        this.activity = activity;
        this.listener = listener;
        previewImage = (ImageView) view.findViewById(R.id.preview_image);
        videoContainer = view.findViewById(R.id.video_msg);
        playIcon = (ImageView) view.findViewById(R.id.play_icon);
        sizeText = (TextView) view.findViewById(R.id.video_size);
        lengthText = (TextView) view.findViewById(R.id.video_len);
        circleProgress = (CircleProgressView) view.findViewById(R.id.circle_progress);
        compressProgress = (ProgressBar) view.findViewById(R.id.compress_progress);
        darkMask = view.findViewById(R.id.dark_mask_view);
    }

    /**
     * Starts with the circle hidden. While status is 3, compression shows the spinner; otherwise a
     * percent below 100 shows the circle with that value. At 100 the value is still set but the
     * circle stays hidden. Any other status keeps what bind set: the play icon shown and the
     * spinner hidden.
     */
    private void updateProgress(VideoMsgEntity videoMsg) {
        if (circleProgress == null) return;
        circleProgress.setVisibility(View.GONE);
        // status 3: message is still being sent
        if (videoMsg.status == 3) {
            if (videoMsg.bCompressing) {
                compressProgress.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
            } else {
                if (videoMsg.percent < 100) {
                    circleProgress.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    compressProgress.setVisibility(View.GONE);
                }
                circleProgress.setProgress(videoMsg.percent);
            }
        }
    }

    public void bind(VideoMsgEntity videoMsg, int msgTotalNum) {
        if (videoMsg == null || videoMsg.paramJson == null) {
            return;
        }
        // parseParam runs before any field is read, which is why a null paramJson returns earlier.
        videoMsg.parseParam();

        String url = YzjRemoteUrlAssembler.getDownloadUrl(videoMsg.previewId, YzjRemoteUrlAssembler.DownloadType.W280, "xuntong");

        // These defaults are reset before updateProgress so a rebound holder does not keep another
        // message's spinner or hidden play icon.
        playIcon.setVisibility(View.VISIBLE);
        compressProgress.setVisibility(View.GONE);
        updateProgress(videoMsg);
        int corner;
        // Corner code 2 with the plain mask is used when the frame shows quick expressions.
        // Otherwise left-shown messages get 0 with the left mask and the rest get 1 with the right
        // mask. The corner radius is 12 dp.
        if (getFrameHolder().hasQuickExprs()) {
            corner = 2;
            darkMask.setBackgroundResource(R.drawable.bubble_dark_mask);
        } else {
            corner = videoMsg.isLeftShow() ? 0 : 1;
            darkMask.setBackgroundResource(videoMsg.isLeftShow() ? R.drawable.bubble_dark_mask_left : R.drawable.bubble_dark_mask_right);
        }
        transformations.BubbleCornerTransformation transformations = new transformations.BubbleCornerTransformation(activity, DensityUtil.dip2px(activity, 12.0F), corner);
        sizeText.setVisibility(View.GONE);
        lengthText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(videoMsg.size)) {
            sizeText.setVisibility(View.VISIBLE);
            long videoSize = Long.valueOf(videoMsg.size);
            // Converts bytes to megabytes with two decimals, for example 1572864 / 1024 / 1024 =
            // 1.5, shown as "1.50 M".
            String sizeMB = new DecimalFormat("0.00").format(((1.0 * videoSize / 1024) / 1024)) + " M";
            sizeText.setText(sizeMB);
        }
        // A zero msgLen leaves the duration label hidden.
        if (videoMsg.msgLen != 0) {
            lengthText.setVisibility(View.VISIBLE);
            String t = TimeFormatter.formatDuration(videoMsg.msgLen);
            if (!TextUtils.isEmpty(t)) {
                lengthText.setText(t);
            }
        }
        previewImage.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        ImageLoaderUtils.displayFileOrUrlWithTransform(activity, url, videoMsg.localPath, previewImage, 0, 0, transformations);

        String realUrl = url;
        if (realUrl != null && realUrl.startsWith("http://")) {
            realUrl = realUrl.replace("http://", "https://");
        }
        final String finalUrl = realUrl;

        // The click reads the entity back from the tag, while the URL and message count are the
        // values captured by this bind.
        videoContainer.setTag(videoMsg);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    VideoMsgEntity entity = (VideoMsgEntity) v.getTag();
                    listener.onVideoClick(entity, circleProgress, playIcon, finalUrl, msgTotalNum);
                }
            }
        });
    }
}
