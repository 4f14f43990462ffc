/*
 * Pages through media files in a ViewPager, with one zoomable image view per page. instantiateItem
 * builds each view, starts loading it and routes taps and long presses to the PreviewItemListener,
 * and destroyItem recycles it. setPrimaryItem records the shown page and hands its visible image
 * view to a ScaleViewPager; getCurrentFile reads that position back. Because getItemPosition
 * always returns POSITION_NONE, every notifyDataSetChanged, including the one in replaceMediaPath,
 * rebuilds all live pages.
 */
package com.galvonex.mediapicker.ui.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.ScaleViewPager;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.listener.PreviewItemListener;
import com.galvonex.mediapicker.widget.MPTouchImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.truba.touchgallery.TouchView.ItemClickListener;

/**
 * 图片预览Adapter
 */

public class MediaPreviewAdapter extends PagerAdapter {

    private List<BMediaFile> mediaFiles;
    private Activity mAct;
    private HashMap<String, String> tagMap = new HashMap<>();
    private PreviewItemListener itemListener;
    /**
     * Stays -1 until the pager first sets a primary item or a caller sets it; getCurrentFile
     * treats -1 as 0.
     */
    private int currentPosition = -1;
    /**
     * Kept together with currentPosition so that setPrimaryItem, which the pager calls on many
     * layout passes, only does its work when the page or its view changes.
     */
    private Object currentPrimaryItem;

    public MediaPreviewAdapter(Activity act, List<BMediaFile> mediaFiles) {
        this.mAct = act;
        this.mediaFiles = mediaFiles;
    }

    public void setItemListener(PreviewItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public BMediaFile getCurrentFile() {
        if (ResourceUtils.isEmpty(mediaFiles)) {
            return null;
        }
        // Before any page has been shown this returns the first file. List.get throws if the
        // stored position is past the end of the list.
        int currentPos = Math.max(currentPosition, 0);
        return mediaFiles.get(currentPos);
    }

    /**
     * Replaces the first entry whose path matches. The new entry is always a PictureFile, whatever
     * type the old one was. It keeps the old date token when that token is positive and otherwise
     * uses the new file's last-modified time. If nothing matches, the list stays the same and no
     * notification is sent.
     */
    public void replaceMediaPath(String oldPath, String newPath) {
        if (!ResourceUtils.isEmpty(mediaFiles)) {
            int pos = -1;
            long createDate = -1;
            for (int i = 0; i < mediaFiles.size(); i++) {
                BMediaFile mediaFile = mediaFiles.get(i);
                if (TextUtils.equals(mediaFile.getPath(), oldPath)) {
                    createDate = mediaFile.getDateToken();
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                PictureFile newFile = new PictureFile();
                newFile.setPath(newPath);
                final long newToken = FileUtils2.getLastModified(newPath);
                newFile.setDateToken(createDate <= 0 ? newToken : createDate);
                mediaFiles.set(pos, newFile);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the adapter's own image views are recycled before removal, and removeView casts the
        // object to View.
        if (object instanceof MPTouchImageView) {
            ((MPTouchImageView) object).recycle();
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return ResourceUtils.isEmpty(mediaFiles) ? 0 : mediaFiles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager destroy and recreate every page on notifyDataSetChanged, so a replaced
        // path shows up on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final BMediaFile mediaFile = getMediaFile(position);

        if (mediaFile != null) {
            MPTouchImageView imageView = new MPTouchImageView(mAct, mediaFile, container, position);
            // The position and file captured here are the ones in place when the page was built,
            // and they are what the listener receives.
            imageView.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemLongClick(int identifier, Object... args) {
                    if (itemListener != null) {
                        itemListener.onItemLongPress(position, mediaFile);
                    }

                }

                @Override
                public void onItemClick(int identifier, Object... args) {
                    if (itemListener != null) {
                        itemListener.toggleBars(identifier, mediaFile);
                    }
                }
            });
            // Loading starts before the view is attached; the view itself is returned as the page
            // object, which isViewFromObject matches by identity.
            imageView.startLoading();
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(imageView, 0);
            return imageView;
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public BMediaFile getMediaFile(int postion) {
        if (ResourceUtils.isEmpty(mediaFiles)) {
            return null;
        }
        // There is no bounds check here, so List.get throws for a position past the end.
        return mediaFiles.get(postion);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Skips the update only when both the position and the page object are unchanged.
        if (currentPosition == position && currentPrimaryItem == object) {
            return;
        }
        currentPosition = position;
        currentPrimaryItem = object;
        // The cast relies on every page object being an MPTouchImageView, as instantiateItem
        // returns for a non-null file.
        MPTouchImageView imageView = (MPTouchImageView) object;
        if (container instanceof ScaleViewPager) {
            ScaleViewPager viewPager = (ScaleViewPager) container;
            if (imageView.largeImageView != null && imageView.largeImageView.getVisibility() == View.VISIBLE) {
                viewPager.setCurrentShowView(imageView.largeImageView);
            }
            // If both views are visible, this normal imageView wins because it is set second.
            if (imageView.imageView != null && imageView.imageView.getVisibility() == View.VISIBLE) {
                viewPager.setCurrentShowView(imageView.imageView);
            }
        }
    }

    public void setTags(Map<String, String> tags) {
        // A null map leaves the current tags in place; otherwise the old tags are replaced as a
        // whole.
        if (tags != null) {
            tagMap.clear();
            tagMap.putAll(tags);
        }
    }

    /**
     * Clears the list object passed to the constructor, so other holders of that list see it
     * emptied, and getCount then returns 0.
     */
    public void onRelease() {
        if (tagMap != null) {
            tagMap.clear();
            tagMap = null;
        }
        if (mediaFiles != null) {
            mediaFiles.clear();
            mediaFiles = null;
        }
    }
}
