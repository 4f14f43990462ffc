/*
 * Base ViewPager adapter over a list of media files: it counts pages from that list, treats each
 * page object as the View added to the container, and reports a page becoming primary to an
 * optional listener once per change of position. Subclasses build the pages in instantiateItem.
 */
package com.galvonex.mediapicker.widget.adpter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.galvonex.mediapicker.bean.BMediaFile;

import java.util.List;

/**
 * 图片轮播 基本PageAdapter
 */
public class BasePagerAdapter extends PagerAdapter {

    protected List<BMediaFile> mediaFiles = null;
    protected final Context mContext;
    /**
     * Starts at -1, which no real page has, so the first setPrimaryItem call always notifies the
     * listener.
     */
    protected int mCurrentPosition = -1;

    protected PageEventListener listener;

    public BasePagerAdapter() {
        mContext = null;
    }

    public BasePagerAdapter(Context context, List<BMediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
        this.mContext = context;
    }

    public void setListener(PageEventListener listener) {
        this.listener = listener;
    }

    public interface PageEventListener {
        void onItemEvent(int position, Object... obj);

        void onPageSelected(int position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * 设置数据
     */
    public void setData(List<BMediaFile> mediaFiles) {
        // Only swaps the list reference; the pager sees the new size after the caller runs
        // notifyDataSetChanged.
        this.mediaFiles = mediaFiles;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this repeatedly for the same page during layout and scrolling; the check
        // turns those calls into one onPageSelected per change of position.
        if (mCurrentPosition == position) return;
        mCurrentPosition = position;
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
