/*
 * Shows each media file in a zoomable MPTouchImageView. Every page shares one edit map. A long
 * press is forwarded to the listener's onItemEvent with its position, and a tap finishes the host
 * activity when the context is an Activity. Pages are rebuilt on every notifyDataSetChanged, and
 * the primary page is handed to a ScaleViewPager container so it knows which inner view is on
 * screen.
 */
package com.galvonex.mediapicker.widget.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.ScaleViewPager;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.widget.MPTouchImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.truba.touchgallery.TouchView.ItemClickListener;

public class KDUrlPagerAdapter extends BasePagerAdapter {
    private View currentView;
    public boolean touchEnabled = true;
    /**
     * Kept apart from the base class's mCurrentPosition so this class can also compare the page
     * object, not only the position.
     */
    private int currentPosition = -1;

    /**
     * One map instance is passed to every page built by this adapter, so all pages read and write
     * the same entries.
     */
    private Map<String, String> imageEditMap = new HashMap<String, String>();

    public KDUrlPagerAdapter(Context context, List<BMediaFile> mediaFiles) {
        super(context, mediaFiles);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Recycles the page's image before the base class detaches it from the container.
        if (object instanceof MPTouchImageView) {
            ((MPTouchImageView) object).recycle();
        }
        super.destroyItem(container, position, object);
    }


    public View getCurrentView() {
        return currentView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so setData plus a notify shows the new list even at unchanged
        // positions.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        BMediaFile mediaFile = getMediaFile(position);
        if (mediaFile != null) {
            final MPTouchImageView imageView = new MPTouchImageView(mContext, mediaFile, container, position);
            imageView.setImageEditMap(imageEditMap);
            imageView.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemLongClick(int opt, Object... params) {
                    if (listener != null)
                        listener.onItemEvent(position);
                }

                @Override
                public void onItemClick(int opt, Object... params) {
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                }
            });
            imageView.startLoading();
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(imageView, 0);
            return imageView;
        } else {
            return super.instantiateItem(container, position);
        }
    }

    public BMediaFile getMediaFile(int position) {
        // List.get throws for a position outside the list; a null element makes instantiateItem
        // fall back to the base class.
        return mediaFiles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Both checks are needed: after a rebuild the same position holds a new view object, which
        // must still be registered with the pager.
        if (currentPosition == position && currentView == object) {
            return;
        }
        currentPosition = position;
        if (object != null) {
            MPTouchImageView tag = (MPTouchImageView) object;
            currentView = tag;
            if (container instanceof ScaleViewPager) {
                ScaleViewPager viewPager = (ScaleViewPager) container;
                if (tag.largeImageView != null && tag.largeImageView.getVisibility() == View.VISIBLE) {
                    viewPager.setCurrentShowView(tag.largeImageView);
                }
                // If both inner views are visible, this second call wins, so imageView becomes the
                // pager's current view.
                if (tag.imageView != null && tag.imageView.getVisibility() == View.VISIBLE) {
                    viewPager.setCurrentShowView(tag.imageView);
                }
            }
        }
    }

}
