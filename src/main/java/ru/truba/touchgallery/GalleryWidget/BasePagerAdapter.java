package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

import ru.truba.touchgallery.TouchView.ItemClickListener;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.bean.MediaItem;

/**
 * Pages of the gallery preview: one {@link KDUrlTouchImageView} per media item, showing edited
 * images instead of their originals (the edit map), and telling a listener about taps, long
 * presses and the page in front. Subclasses say where the items come from.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    protected final Context context;
    private final Map<String, String> imageEditMap = new HashMap<>();
    private int currentPosition = -1;
    private OnItemChangeListener listener;

    public interface OnItemChangeListener {
        void onItemClick(int position, Object... args);

        void onItemChange(int currentPosition);

        void onItemLongClick(int position, Object... args);
    }

    protected BasePagerAdapter(Context context) {
        this.context = context;
    }

    public abstract MediaItem getItem(int position);

    /** Only a cursor-backed adapter has a cursor; the others ignore it. */
    public void setCursor(Cursor cursor) {
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    /** The page shown first, until the pager brings another one to the front. */
    public void setPosition(int position) {
        currentPosition = position;
    }

    public MediaItem getCurrentItem() {
        return getItem(currentPosition);
    }

    /** Original path to edited path; pages made from now on show the edited images. */
    public void setImageEditMap(Map<String, String> editMap) {
        imageEditMap.clear();
        if (editMap != null) {
            imageEditMap.putAll(editMap);
        }
    }

    /** Lets go of what the pages were built from, when the preview closes. */
    public void clear() {
        imageEditMap.clear();
        listener = null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        KDUrlTouchImageView page = new KDUrlTouchImageView(context, getItem(position), container, position);
        page.setImageEditMap(imageEditMap);
        if (listener != null) {
            page.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int option, Object... params) {
                    listener.onItemClick(position, params);
                }

                @Override
                public void onItemLongClick(int option, Object... params) {
                    listener.onItemLongClick(position, params);
                }
            });
        }
        page.loadThumbnail();
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != currentPosition) {
            currentPosition = position;
            if (listener != null) {
                listener.onItemChange(position);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are made again after each data change, so they follow the cursor or list. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
