/*
 * Supplies the full-size pages of a shared document to a ViewPager, with one zoomable PhotoView
 * for each URL in the list. Each page loads its image with a downloading placeholder and a failure
 * drawable. A failed load is recorded as a tag on that view, so the next tap on the page reloads
 * the image after passing the tap to the click listener. Pages are created on demand and removed
 * from the container when the pager drops them, and each page reported as primary is reset to
 * scale 1.
 */
package com.zennoria.meeting.call.ui.share.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.melvenix.android.image.ImageLoaderUtils;
import com.zennoria.meeting.call.MeetingResources;

import java.util.List;

class PhotoPagerAdapter extends PagerAdapter {

    /**
     * getCount and createPage both read this list directly as it was passed in.
     */
    private List<String> urls;
    private Context context;
    /**
     * Holds the page last reported by setPrimaryItem; nothing else in this adapter reads it.
     */
    private PhotoView primaryView;
    private PageClickListener clickListener;


    public PhotoPagerAdapter(Context context, List<String> urls, PageClickListener clickListener) {

        this.context = context;
        this.urls = urls;
        this.clickListener = clickListener;
    }

    private void loadImage(String url, PhotoView photoView) {
        ImageLoadListener loadListener = new ImageLoadListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingFailed(String s, View view) {
                // Marks the view as failed. The click handler in createPage checks this tag to
                // decide whether to retry.
                photoView.setTag("onLoadingFailed");
            }
        };
        // The first drawable shows while the image downloads and the second replaces it if loading
        // fails.
        int resId = MeetingResources.ResDrawable.meeting_file_downloading;
        int failResId = MeetingResources.ResDrawable.meeting_file_fail;
        ImageLoaderUtils.displayImageWithLoadListener(context, url, photoView, resId,
                failResId, loadListener);
    }

    public View createPage(ViewGroup container, int position) {
        String item = urls.get(position);
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick();
                // Only a page whose last load failed is reloaded. The tag is cleared first, so a
                // second tap during the retry does not start another load.
                if ("onLoadingFailed".equals(photoView.getTag())) {
                    photoView.setTag(null);
                    loadImage(item, photoView);
                }
            }
        });
        loadImage(item, photoView);
        // The two -1 values are MATCH_PARENT, so the page fills the pager in both directions.
        container.addView(photoView, -1, -1);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because every page object made here is a PhotoView. Resetting the scale
        // drops any zoom left from an earlier visit to that page.
        primaryView = (PhotoView) object;
        primaryView.setScale(1f);
    }

    public interface PageClickListener {
        void onClick();
    }
}
