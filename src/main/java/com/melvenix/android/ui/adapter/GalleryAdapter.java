/*
 * Feeds a four-column media picker grid from a cursor, drawing a camera entry, image cells and
 * video cells, each with a check box and a selection-order badge. Every method shares the one
 * cursor and moves it to the row it needs before reading, so counting, drawing and getMediaItem
 * all depend on setCursor having supplied one. Selection lives in a caller-supplied list that the
 * adapter edits in place and caps at max. checkedStates caches a flag per position; it is rebuilt
 * as rows bind and reset on every refresh. A listener is told after each accepted toggle so the
 * host can update itself.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.viewholder.CameraViewHolder;
import com.melvenix.android.ui.viewholder.ImageViewHolder;
import com.melvenix.android.ui.viewholder.VideoViewHolder;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringResUtils;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.common.util.DateUtils;
import com.galvonex.log.Logger;
import com.galvonex.utils.UriUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Map;

import ru.truba.touchgallery.bean.ImageItem;
import ru.truba.touchgallery.bean.MediaItem;
import ru.truba.touchgallery.bean.VideoItem;

public class GalleryAdapter extends BaseAdapter {

    private Context context;
    /**
     * One flag per cursor row. It is reallocated as all false whenever the cursor is set or the
     * data refreshed, and refilled from selectedItems as each row is bound.
     */
    private boolean[] checkedStates;
    /**
     * Holds the caller's list itself, not a copy, so additions and removals made by the check-box
     * clicks are visible to the caller. List order is the selection order shown in the badges.
     */
    private ArrayList<MediaItem> selectedItems;
    private Cursor mCursor;
    private int width;
    /**
     * Upper limit on selected items. It defaults to 0, so every attempt to select is refused with
     * the limit toast until setMax is called.
     */
    private int max;

    private SelectionListener selectionListener;

    public interface SelectionListener {

        void onSelectionChanged();

    }

    /**
     * Maps an original image path to its edited copy. It only decides which file is displayed; the
     * existence check and selection still use the original item.
     */
    private Map<String, String> imageEditMap = new HashMap<>();

    /**
     * 设置图片被编辑后的路径映射
     *
     * @param aMap
     *            原图路径到编辑图片路径的映射
     */
    public void setImageEditMap(Map<String, String> aMap) {
        // A null map is ignored and keeps the previous mapping. Otherwise the entries are copied
        // in, so later changes to the caller's map have no effect here.
        if (aMap != null) {
            imageEditMap.clear();
            imageEditMap.putAll(aMap);
        }
    }

    public GalleryAdapter(Context aContext) {
        context = aContext;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Cell size for four columns: the screen width less the pixel value DensityUtils.dip2px
        // gives for 15dp, divided by four with integer division. If that value is 45px on a 1080px
        // screen, (1080 - 45) / 4 = 258px.
        width = (dm.widthPixels - DensityUtils.dip2px(aContext, 15.0F)) / 4;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void clear() {
        // Once the cursor is closed, getCount reports zero because it checks isClosed.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    public void setSelectedItems(final ArrayList<MediaItem> aList) {
        selectedItems = aList;
    }

    @Override
    public int getCount() {
        if (mCursor != null && !mCursor.isClosed()) {
            return mCursor.getCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getMediaItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Reports the row's media type as its view type (-1 camera, 1 image, 3 video). With no
        // cursor, or a position the cursor cannot reach, BaseAdapter's default is returned.
        if (mCursor != null && mCursor.moveToPosition(position)) {
            final MediaItem mediaItem = MediaItem.valueOf(mCursor);
            return mediaItem.getMediaType();

        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View aConvertView, ViewGroup parent) {
        // The shared cursor is moved to this row first, since any other call may have left it
        // elsewhere.
        final Cursor cursor = mCursor;
        cursor.moveToPosition(position);
        MediaItem mediaItem = MediaItem.valueOf(cursor);
        View convertView = aConvertView;
        RecyclerView.ViewHolder viewHolder = null;
        final int mediaType = mediaItem.getMediaType();
        // -1: camera entry, 1: image, 3: video
        switch (mediaType) {
            case -1:
                // A recycled view is reused only if it was tagged with the same media type. Camera
                // and image cells inflate the same layout but carry different tags, so a camera
                // cell is never reused for an image or the other way round.
                if (convertView == null ||
                        convertView.getTag(R.id.convert_view_type) == null ||
                        ((int) convertView.getTag(R.id.convert_view_type) != -1)) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.multi_image_grid_layout, parent, false);
                    convertView.setTag(R.id.convert_view_type, -1);
                }

                // The holder is cached on the view under its own tag id and rebuilt when it is
                // missing or of another class, so the cast in bindItem matches the row's type.
                if (convertView.getTag(R.id.view_holder) == null ||
                        !(convertView.getTag(R.id.view_holder) instanceof CameraViewHolder)) {
                    viewHolder = new CameraViewHolder(convertView, width);
                } else {
                    viewHolder = (RecyclerView.ViewHolder) convertView.getTag(R.id.view_holder);
                }
                break;
            case 1:
                if (convertView == null
                        || convertView.getTag(R.id.convert_view_type) == null
                        || !((int) convertView.getTag(R.id.convert_view_type) == 1)) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.multi_image_grid_layout, parent, false);
                    convertView.setTag(R.id.convert_view_type, 1);
                }

                if (convertView.getTag(R.id.view_holder) == null
                        || !(convertView.getTag(R.id.view_holder) instanceof ImageViewHolder)) {
                    viewHolder = new ImageViewHolder(convertView, width);
                } else {
                    viewHolder = (RecyclerView.ViewHolder) convertView.getTag(R.id.view_holder);
                }
                break;

            case 3:
                if (convertView == null
                        || convertView.getTag(R.id.convert_view_type) == null
                        || !((int) convertView.getTag(R.id.convert_view_type) == 3)) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.multi_media_video_grid_layout, parent, false);
                    convertView.setTag(R.id.convert_view_type, 3);
                }

                if (convertView.getTag(R.id.view_holder) == null
                        || !(convertView.getTag(R.id.view_holder) instanceof VideoViewHolder)) {
                    viewHolder = new VideoViewHolder(convertView, width);
                } else {
                    viewHolder = (RecyclerView.ViewHolder) convertView.getTag(R.id.view_holder);
                }
                break;
            default:
                break;
        }

        // Stores the holder, new or reused, before binding so the next recycle of this view finds
        // it.
        convertView.setTag(R.id.view_holder, viewHolder);
        bindItem(viewHolder, mediaItem, position);
        return convertView;
    }

    public MediaItem getMediaItem(int position) {
        // Leaves the shared cursor on this row, so other methods must reposition it before
        // reading.
        mCursor.moveToPosition(position);
        return MediaItem.valueOf(mCursor);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mCursor != null) {
            // Reallocating clears every checked flag. bindItem restores them from selectedItems as
            // rows are redrawn, and the new size follows any change in the cursor's row count.
            checkedStates = new boolean[mCursor.getCount()];
        }
        super.notifyDataSetChanged();
    }

    public void setCursor(Cursor aCursor) {
        // A null cursor is ignored and the current one stays. The previous cursor is closed before
        // it is replaced, so any cursor handed in here is closed by the adapter on replacement or
        // in clear().
        if (aCursor == null) {
            return;
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = aCursor;
        checkedStates = new boolean[mCursor.getCount()];
    }

    public void setMax(int max) {
        this.max = max;
    }

    private void bindItem(final RecyclerView.ViewHolder viewHolder, final MediaItem mediaItem, final int position) {
        // Uses the row's media type again to pick the holder class, matching the choice made in
        // getView.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case -1:
                ((CameraViewHolder) viewHolder).imageView.setImageResource(R.drawable.dm_img_camera_normal);
                break;
            case 1:
                final ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
                final ImageItem imageItem = ((ImageItem) mediaItem);
                imageViewHolder.imageView.setTag(imageItem);
                String imageUrl = imageItem.getData();
                // When an edited copy exists, it is displayed instead of the original path.
                if (imageEditMap.containsKey(imageItem.getData())) {//存在编辑过后的图片
                    imageUrl = imageEditMap.get(imageItem.getData());
                }
                // GIFs go through the GIF loader. Everything else uses the regular loader with two
                // fallback drawables.
                if ("image/gif".equals(imageItem.getMimeType())) {//GIF图
                    ImageLoader.loadGifImage(context, false, imageUrl, imageViewHolder.imageView, R.drawable.image_default_pic);
                } else {
                    ImageLoader.loadImage(context, imageUrl, imageViewHolder.imageView,
                            R.drawable.image_default_pic,
                            R.drawable.dm_img_forpic_default);
                }
                // Whether an item is selected is decided by the list's contains, that is by
                // MediaItem equality, not by position.
                checkedStates[position] = selectedItems != null && selectedItems.contains(mediaItem);

                imageViewHolder.checkView.setImageResource(checkedStates[position]
                        ? R.drawable.common_select_check
                        : R.drawable.common_select_uncheck);
                imageViewHolder.indexView.setText("");
                imageViewHolder.indexView.setBackgroundResource(R.drawable.bg_gallery_image_uncheck);

                // The badge shows this item's 1-based position in selectedItems. With [A, B, C]
                // selected, B shows 2.
                if (checkedStates[position]) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i).equals(imageItem)) {
                            imageViewHolder.indexView.setText(String.valueOf(i + 1));
                            imageViewHolder.indexView.setBackgroundResource(R.drawable.bg_theme_galley_checked);
                            break;
                        }
                    }
                }
                imageViewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The original file is checked, not the edited copy. A deleted file shows
                        // a toast, leaves the selection untouched and skips the listener.
                        File image = new File(imageItem.getData());
                        if (!image.exists()) {
                            StringResUtils.showToast(StringResUtils.getString(R.string.pic_have_deleted));
                            return;
                        }

                        Logger.d("Multi", image.getPath());
                        // Deselecting calls notifyDataSetChanged so every visible badge is
                        // recomputed. After removing A from [A, B, C], B and C redraw as 1 and 2,
                        // and the rebind also resets this cell's check icon.
                        if (checkedStates[position]) {
                            checkedStates[position] = false;
                            selectedItems.remove(imageItem);
                            imageViewHolder.indexView.setText("");
                            imageViewHolder.indexView.setBackgroundResource(R.drawable.bg_gallery_image_uncheck);
                            GalleryAdapter.this.notifyDataSetChanged();
                        } else {
                            // Selecting is refused once the list already holds max items; with max
                            // 9, a tenth tap only shows the toast. A new item goes to the end of
                            // the list, so its badge is simply the new size and no full refresh is
                            // needed.
                            if (selectedItems.size() >= max) {
                                String msg = String.format(context.getString(R.string.max_choose_picture), max);
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                return;
                            }
                            checkedStates[position] = true;
                            selectedItems.add(imageItem);
                            imageViewHolder.checkView.setImageResource(R.drawable.common_select_check);
                            imageViewHolder.indexView.setText(String.valueOf(selectedItems.size()));
                            imageViewHolder.indexView.setBackgroundResource(R.drawable.bg_theme_galley_checked);
                        }
                        // Runs after either accepted toggle. The early returns above skip it.
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged();
                        }

                    }
                });
                break;

            case 3:
                final VideoItem videoItem = (VideoItem) mediaItem;
                final VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;

                // The formatter runs in UTC, so a duration given as milliseconds since the epoch
                // prints as minutes and seconds with no time-zone offset added.
                SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                final long durationSeconds = videoItem.getDuration() / 1000;
                // Durations of an hour or more are built by hand as h:mm:ss, because mm:ss would
                // drop the hours. For example, 3,725,000 ms is 3725 s and shows as 1:02:05, while
                // 125,000 ms goes through the formatter as 02:05.
                videoViewHolder.durationView.setText(durationSeconds >= 3600
                        ? String.format(Locale.CHINA, "%d:%02d:%02d", durationSeconds / 3600, durationSeconds / 60 % 60, durationSeconds % 60)
                        : DateUtils.formatDate(videoItem.getDuration(), dateFormat));
                // Video thumbnails load from a file URI built from the video path, with the same
                // fallback drawables as images.
                ImageLoader.loadImage(context, UriUtils.fromFile(new File(videoItem.getData())),
                        videoViewHolder.imageView,
                        R.drawable.image_default_pic,
                        R.drawable.dm_img_forpic_default);

                videoViewHolder.imageView.setTag(videoItem);

                // Selection and badge follow the same rules as for images and use the same list,
                // so images and videos count together toward max.
                checkedStates[position] = selectedItems != null && selectedItems.contains(mediaItem);

                videoViewHolder.checkView.setImageResource(checkedStates[position]
                        ? R.drawable.common_select_check
                        : R.drawable.common_select_uncheck);
                videoViewHolder.indexView.setText("");
                videoViewHolder.indexView.setBackgroundResource(R.drawable.bg_gallery_image_uncheck);

                if (checkedStates[position]) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i).equals(videoItem)) {
                            videoViewHolder.indexView.setText(String.valueOf(i + 1));
                            videoViewHolder.indexView
                                    .setBackgroundResource(R.drawable.bg_theme_galley_checked);
                            break;
                        }
                    }
                }

                videoViewHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A missing video file shows a toast and changes nothing.
                        File video = new File(videoItem.getData());
                        if (!video.exists()) {
                            ToastUtils
                                    .showToast(context,
                                            context.getString(R.string.video_have_deleted),
                                            0);
                            return;
                        }

                        Logger.d("Multi", video.getPath());
                        // Same toggle as for images: deselecting refreshes all badges, while
                        // selecting appends the item and numbers it by the new list size.
                        if (checkedStates[position]) {
                            checkedStates[position] = false;
                            selectedItems.remove(videoItem);
                            videoViewHolder.indexView.setText("");
                            videoViewHolder.indexView
                                    .setBackgroundResource(R.drawable.bg_gallery_image_uncheck);
                            GalleryAdapter.this.notifyDataSetChanged();
                        } else {
                            if (selectedItems.size() >= max) {
                                String msg = String.format(context.getString(R.string.max_choose_picture), max);
                                Toast.makeText(context, msg,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            checkedStates[position] = true;
                            selectedItems.add(videoItem);
                            videoViewHolder.checkView.setImageResource(R.drawable.common_select_check);
                            videoViewHolder.indexView.setText(String.valueOf(selectedItems.size()));
                            videoViewHolder.indexView
                                    .setBackgroundResource(R.drawable.bg_theme_galley_checked);

                        }
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged();
                        }

                    }
                });

                break;
            default:
                break;
        }

    }

}
