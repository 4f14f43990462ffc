/*
 * Shows a grid of emoticons that, when preview is enabled, pops up a larger image of the
 * long-pressed item above it, follows the finger across items and closes on release. Every touch
 * enters onTouchEvent, which stores the child under the finger in pressedView and feeds the event
 * to a GestureDetector. Its onLongPress snapshots each laid-out child's window rectangle with its
 * image URL into itemRects, and later ACTION_MOVE events hit-test against that snapshot.
 * selectedPosition, previousPosition and longPressActive are shared between the detector callbacks
 * and onTouchEvent.
 */
package com.melvenix.android.ui.view.emotion;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.Strategy;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.emp.prefs.EmpAccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionRecyclerView extends RecyclerView {
    private OnItemActionListener onItemActionListener;
    private EmotionPreviewListener previewListener;

    public EmotionRecyclerView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EmotionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Instance field initializers, mGestureDetector among them, run right after super(), so
        // the detector already exists here; passing null turns off its double-tap detection for
        // views created from XML.
        mGestureDetector.setOnDoubleTapListener(null);
        init();
    }

    public interface OnItemActionListener {
        public void onItemClick(View v, int position);

        public void onItemLongClick(View v, int position);
    }

    private boolean longPressActive = false;
    private PopupWindow popupWindow;
    private int selectedPosition = 0;
    private int previousPosition = 0;
    private int[] windowLocation = new int[2];
    private List<Pair<RectF, String>> itemRects = new ArrayList<>();
    private ImageView previewImageView;
    private Context mContext;
    private View pressedView;

    int pressedViewWidth = 0;
    int pressedViewHeight = 0;
    int popupWidth = 0;
    int popupHeight = 0;

    private List<String> gifUrls;

    private boolean showPreView = false;

    private Map<String, String> headers = new HashMap<>();

    private void init() {
        // The token is read once, when the view is built, and is sent as a header with every
        // remote preview image request.
        headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
    }

    /**
     * Asset URLs load from the app package with the SOURCE strategy and no headers; any other
     * value, null included, goes through displayImageWithHeaders with a placeholder and the
     * openToken header. pos must be a valid index into gifUrls.
     */
    private void loadPreviewImage(int pos) {
        if (gifUrls.get(pos) != null && gifUrls.get(pos).startsWith("file:///android_asset")) {
            ImageLoaderUtils.createRequestManager(mContext)
                    .loadUrl(gifUrls.get(pos))
                    .strategy(Strategy.SOURCE)
                    .into(previewImageView);

        } else {
            ImageLoaderUtils.displayImageWithHeaders(
                    mContext,
                    gifUrls.get(pos),
                    null,
                    previewImageView,
                    R.drawable.common_img_place_pic,
                    headers,
                    null
            );
        }
    }

    private GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    // With preview off a long press does nothing at all, not even the
                    // onItemLongClick callback.
                    if (!showPreView) return;
                    if (pressedView == null) return;
                    if (pressedView != null && onItemActionListener != null) {
                        onItemActionListener.onItemLongClick(pressedView, getChildAdapterPosition(pressedView));
                    }
                    // 得到长按item的position
                    int pressedPosition = getChildAdapterPosition(pressedView);
                    // Window origin of this list, kept so ACTION_MOVE can turn event coordinates,
                    // which are relative to this view, into window coordinates that match
                    // itemRects.
                    getLocationInWindow(windowLocation);
                    // 首先把原来可能存在的数据清空
                    itemRects.clear();
                    selectedPosition = pressedPosition;
                    previousPosition = selectedPosition;
                    // Listeners hear true here even when the popup is later skipped for an empty
                    // URL.
                    if (previewListener != null) {
                        previewListener.onPreviewStateChanged(true);
                    }
                    // 初始化数据，存储每个item在窗口中的区域和对应的图片地址
                    for (int i = 0; i < getChildCount(); i++) {
                        // Only laid-out children are captured, and child i is paired with gifUrls
                        // entry i, so the snapshot assumes child index i shows adapter position i.
                        // It is rebuilt only on the next long press.
                        View view = getChildAt(i);
                        int[] location = new int[2];
                        if (view != null) {
                            view.getLocationInWindow(location);
                            RectF rectF = new RectF(location[0], location[1],
                                    location[0] + view.getWidth(), location[1] + view.getHeight());
                            Pair p = new Pair(rectF, gifUrls.get(i));
                            itemRects.add(p);
                        }
                    }
                    // The popup is built once and reused at 160 by 146 dp. Making it neither
                    // touchable nor focusable keeps the rest of the gesture flowing to this list.
                    // The size fields are captured only at creation.
                    if (popupWindow == null) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_popup_layout, null);
                        popupWindow = new PopupWindow(view, DensityUtils.dip2px(mContext, 160.0F), DensityUtils.dip2px(mContext, 146.0F), true);
                        popupWindow.setTouchable(false);
                        popupWindow.setFocusable(false);
                        popupWindow.setOutsideTouchable(true);

                        previewImageView = (ImageView) view.findViewById(R.id.imageview);

                        pressedViewWidth = pressedView.getWidth();
                        pressedViewHeight = pressedView.getHeight();
                        popupWidth = popupWindow.getWidth();
                        popupHeight = popupWindow.getHeight();
                    }
                    pressedView.setPressed(true);
                    loadPreviewImage(pressedPosition);

                    // pressedPosition is an adapter position, used here as an index into the
                    // child-ordered snapshot.
                    Pair<RectF, String> val = itemRects.get(pressedPosition);
                    RectF rect = val.first;
                    // Centres the popup over the item with its bottom edge on the item's top. For
                    // an item spanning x 100 to 180 with top 500 and a 320 by 292 px popup, tx =
                    // 140 - 160 = -20 and ty = 500 - 292 = 208; popupWidth / 2 is integer
                    // division.
                    float tx = rect.centerX() - popupWidth / 2;
                    float ty = rect.top - popupHeight;
                    // For a null or empty URL the item is still marked pressed, but no popup
                    // appears.
                    if (!TextUtils.isEmpty(gifUrls.get(pressedPosition))) {
                        popupWindow.showAtLocation(EmotionRecyclerView.this, Gravity.NO_GRAVITY, (int) tx, (int) ty);
                    }
                    // From here on ACTION_MOVE tracks the finger with the popup instead of only
                    // moving the highlight.
                    longPressActive = true;
                    super.onLongPress(e);

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Fires on any tap, with preview on or off, then clears the highlight set on
                    // ACTION_DOWN.
                    if (pressedView != null && onItemActionListener != null) {
                        onItemActionListener.onItemClick(pressedView, getChildAdapterPosition(pressedView));
                    }
                    if (pressedView != null) {
                        pressedView.setPressed(false);
                    }
                    return true;
                }
            });

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.e("atto", "onTouchEvent event:" + e.toString());
        // Recomputed for every event before the detector sees it, so the detector callbacks act on
        // the child under the latest event; it is null over gaps between items.
        pressedView = this.findChildViewUnder(e.getX(), e.getY());
        mGestureDetector.onTouchEvent(e);
        // Without preview the list only highlights the touched child and clears every child on
        // release. super.onTouchEvent is never called in either branch, so RecyclerView's own
        // touch scrolling does not run here.
        if (!showPreView) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (pressedView != null) {
                        pressedView.setPressed(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.setPressed(false);
                    }
                    break;
            }
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pressedView != null) {
                    pressedView.setPressed(true);
                    // Seeds the selection so that a first move within the same item is ignored.
                    selectedPosition = getChildAdapterPosition(pressedView);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the window origin saved by the last long press. Before any long press
                // itemRects is empty, so position stays -1.
                float x = windowLocation[0] + e.getX();
                float y = windowLocation[1] + e.getY();
                int position = -1;
                // If rectangles overlap, the last match wins.
                for (int i = 0; i < itemRects.size(); i++) {
                    Pair<RectF, String> val = itemRects.get(i);
                    RectF rect = val.first;
                    if (rect.contains(x, y)) {
                        position = i;
                    }
                }
                // Before a long press fires, moving only shifts the selected index and clears the
                // old highlight, without marking the new item.
                if (!longPressActive) {
                    if (position == -1) return true;
                    if (selectedPosition == position) return true;
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    if (previousPosition >= 0) {
                        getChildAt(previousPosition).setPressed(false);
                    }
                    break;
                }
                // Sliding onto another item dismisses the popup, loads that item's image and
                // reopens the popup over it, moving the pressed highlight along.
                if (position != -1) {
                    Pair<RectF, String> val = itemRects.get(position);
                    // 如果选中的仍然是原来的那一个，不做处理
                    if (selectedPosition == position) {
                        return true;
                    }
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        // 刷新表情
                        loadPreviewImage(selectedPosition);

                        RectF rect = val.first;
                        float tx = rect.centerX() - popupWidth / 2;
                        float ty = rect.top - popupHeight;
                        if (previousPosition >= 0) {
                            getChildAt(previousPosition).setPressed(false);
                        }
                        getChildAt(selectedPosition).setPressed(true);
                        if (!TextUtils.isEmpty(gifUrls.get(selectedPosition))) {
                            popupWindow.showAtLocation(EmotionRecyclerView.this, Gravity.NO_GRAVITY, (int) tx, (int) ty);
                        }
                    }
                    break;
                }
                // The finger is over no item, so the selection becomes -1 and the popup closes.
                // popupWindow is set here because longPressActive only becomes true after
                // onLongPress created it.
                previousPosition = selectedPosition;
                selectedPosition = -1;
                popupWindow.dismiss();
                if (previousPosition >= 0) {
                    getChildAt(previousPosition).setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ends any preview. With preview enabled, listeners get false on every release,
                // including plain taps where no preview was shown.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (previewListener != null) {
                    previewListener.onPreviewStateChanged(false);
                }
                longPressActive = false;
                // 保存旧的值
                previousPosition = selectedPosition;
                // -1 means nothing is selected, so there is no child to clear.
                if (selectedPosition != -1) {
                    getChildAt(selectedPosition).setPressed(false);
                }
                selectedPosition = -1;
                if (previousPosition < 0) break;
                getChildAt(previousPosition).setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel during a long press is ignored: the popup stays up, and the selection
                // and longPressActive are kept.
                if (longPressActive) return true;
                if (pressedView != null) {
                    pressedView.setPressed(false);
                }
                previousPosition = selectedPosition;
                if (selectedPosition != -1) {
                    getChildAt(selectedPosition).setPressed(false);
                }
                selectedPosition = -1;
                if (previousPosition < 0) break;
                getChildAt(previousPosition).setPressed(false);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * The list is indexed by item position and read by both the long-press snapshot and
     * loadPreviewImage, so it must be set and cover every shown item before preview is used.
     */
    public void setGifUrls(List<String> gifUrls) {
        this.gifUrls = gifUrls;
    }

    public void setOnItemClickListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    public void setPreViewListener(EmotionPreviewListener listener) {
        this.previewListener = listener;
    }

    /**
     * Turns the long-press preview and its finger tracking on or off; single-tap clicks are
     * delivered either way.
     */
    public void setShowPreView(boolean showPreView) {
        this.showPreView = showPreView;
    }
}
