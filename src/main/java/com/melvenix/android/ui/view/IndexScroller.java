/*
 * Draws a vertical section index along the right edge of a ListView and scrolls the list when that
 * strip is touched or dragged. Sections and the SectionIndexer come from the list's adapter when
 * it implements SectionIndexer. The owning view must forward onSizeChanged, draw and onTouchEvent;
 * bounds exist only after onSizeChanged, and itemOffset and firstSectionY only after a draw. A
 * Handler tick steps the alpha through four states (0 hidden, 1 fading in, 2 fully shown, 3
 * waiting then fading out), redrawing the list every 10 ms while it animates. A large bubble in
 * the middle of the view shows the section under the finger while dragging.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.melvenix.android.util.ImageCaptureUtil;

public class IndexScroller {
    private float density;
    private float scaledDensity;
    private float alpha = 1;
    /**
     * Starts at 2, so the index is fully visible until hide or a fade moves it on.
     */
    private int mState = 2;
    /**
     * -1 while not dragging, which suppresses the centre bubble.
     */
    private int selectedSection = -1;
    private float itemWidth;
    /**
     * Computed in draw and read by getSectionForY, so hit-testing before the first draw uses 0.
     */
    private float itemOffset;
    private float padding;
    private RectF bounds;

    /**
     * Baseline of the first section's text; -1 until it has been drawn.
     */
    private float firstSectionY = -1;

    private float bubblePadding;
    private int viewWidth;
    private int viewHeight;
    private boolean dragging = false;
    private ListView mListView;
    private SectionIndexer sectionIndexer = null;
    private String[] sections = null;
    private Context mContext;

    /**
     * The field is created with the object, so construction needs a thread with a Looper. Every
     * tick is message 0 and runs the step for the current state.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (mState) {
                case 1:
                    // Moves a fifth of the way to 1 per tick: 0, 0.2, 0.36, 0.488 and so on,
                    // passing 0.9 after 11 ticks.
                    alpha = (float) (alpha + (1 - alpha) * 0.2);

                    if (alpha > 0.9f) {
                        alpha = 1;
                        setState(2);
                    }

                    break;
                case 2:
                    // Moves on to the delayed fade-out without redrawing or scheduling another
                    // tick itself.
                    setState(3);

                    return;
                case 3:
                    // Loses a fifth per tick until it falls under 0.1, then snaps to 0 and hides.
                    alpha = (float) (alpha - alpha * 0.2);

                    if (alpha < 0.1f) {
                        alpha = 0;
                        setState(0);
                    }

                    break;
                default:
                    return;
            }

            mListView.invalidate();
            // Only the fading states reach this line, so ticks keep coming every 10 ms until a
            // fade completes.
            sendDelayedMessage(10);
        };
    };

    /**
     * Sizes are in dp converted with the display density: a 25 dp wide strip, with 5 dp of
     * padding.
     */
    public IndexScroller(Context context, ListView lv) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mListView = lv;
        mContext = context;
        setAdapter(mListView.getAdapter());
        itemWidth = 25 * density;
        padding = 5 * density;
        bubblePadding = 5 * density;
    }

    private int getSectionForY(float y) {
        // The middle formula divides by length - 2, so with two sections its step is infinite and
        // the middle range maps to 0. One or no section always maps to 0.
        if (sections != null && sections.length > 1) {
            if (y < bounds.top + padding + itemOffset) {
                return 0;
            } else if (y >= bounds.top + bounds.height() - padding - itemOffset) {
                return sections.length - 1;
            } else {
                // Example: top 100, height 560, padding 10, itemOffset 0, 28 sections give steps
                // of 540 / 26 ≈ 20.8, so y = 300 maps to (200 / 20.8) = section 9.
                return (int) ((y - bounds.top - itemOffset) / ((bounds.height() - padding * 2 - itemOffset * 2) / (sections.length - 2)));
            }
        } else {
            return 0;
        }
    }

    /**
     * Removing the pending tick first keeps at most one tick queued.
     */
    private void sendDelayedMessage(long delay) {
        mHandler.removeMessages(0);

        mHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Accepts any x from the strip's left edge rightwards, within its vertical span.
     */
    private boolean contains(float x, float y) {
        return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
    }

    /**
     * Values outside 0 to 3 are ignored. Entering 1 starts from transparent at once; entering 3
     * restores full alpha and waits 3000 ms before fading.
     */
    private void setState(int state) {
        if (state < 0 || state > 3) {
            return;
        }

        mState = state;
        switch (mState) {
            case 1:
                alpha = 0;
                sendDelayedMessage(0);

                break;
            case 2:

                mHandler.removeMessages(0);

                break;
            case 3:
                alpha = 1;
                sendDelayedMessage(3000);

                break;
            case 0:

                mHandler.removeMessages(0);

                break;
        }
    }

    /**
     * Returns early when hidden or before onSizeChanged has set the bounds.
     */
    @SuppressWarnings("deprecation")
    public void draw(Canvas canvas) {
        if (mState == 0 || bounds == null) {
            return;
        }

        // Color 0x0 has zero alpha, so the strip background is transparent.
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(0x0);
        backgroundPaint.setAntiAlias(true);
        canvas.drawRect(bounds, backgroundPaint);

        if (sections != null && sections.length > 0) {
            // Sections equal to "-" show no bubble and are not drawn in the strip either, though
            // they keep their slot.
            if (selectedSection >= 0 && !TextUtils.equals(sections[selectedSection], "-")) {
                Paint shadowPaint = new Paint();
                shadowPaint.setColor(Color.BLACK);
                shadowPaint.setAlpha(96);
                shadowPaint.setAntiAlias(true);
                shadowPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                Paint pTextPaint = new Paint();
                pTextPaint.setColor(Color.WHITE);
                pTextPaint.setAntiAlias(true);
                pTextPaint.setTextSize(50 * scaledDensity);

                float w = pTextPaint.measureText(sections[selectedSection]);
                // The bubble is a square whose side is the text height plus bubblePadding on both
                // sides, centred in the view.
                float l = bubblePadding * 2 + pTextPaint.descent() - pTextPaint.ascent();

                RectF rect = new RectF((viewWidth - l) / 2, (viewHeight - l) / 2, (viewWidth - l) / 2 + l, (viewHeight - l) / 2 + l);

                canvas.drawRoundRect(rect, 5 * density, 5 * density, shadowPaint);
                canvas.drawText(sections[selectedSection], rect.left + (l - w) / 2 - 1, rect.top + bubblePadding - pTextPaint.ascent() + 1, pTextPaint);
            }

            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setAlpha((int) (alpha * 255));
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(12 * scaledDensity);

            // The strip is laid out for 28 cells; itemOffset centres the text in its cell and
            // shifts a shorter list down by half the unused cells, e.g. 27 sections move down (29
            // - 27) / 2 = one cell.
            float sectionHeight = (bounds.height() - padding * 2) / 28;
            itemOffset = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2 + sectionHeight * (29 - sections.length) / 2;

            for (int i = 0; i < sections.length; i++) {
                if (!TextUtils.equals(sections[i], "-")) {
                    float paddingLeft = (itemWidth - textPaint.measureText(sections[i])) / 2;
                    canvas.drawText(sections[i], bounds.left + paddingLeft, bounds.top + padding + i * sectionHeight + itemOffset - textPaint.ascent(), textPaint);

                    // Recorded only when the first section is not "-".
                    if (i == 0) {
                        firstSectionY = bounds.top + padding + itemOffset - textPaint.ascent();
                    }
                }
            }
        }
    }

    /**
     * Acts only in state 2; while fading in, the call is ignored.
     */
    public void hide() {
        if (mState == 2) {
            setState(3);
        }
    }

    /**
     * Neither redraws nor updates the indexer.
     */
    public void setSections(String[] sections) {
        this.sections = sections;
    }

    /**
     * The strip hugs the right edge inside padding and is inset top and bottom by dip2px of 50.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        bounds = new RectF(viewWidth - padding - itemWidth, ImageCaptureUtil.dip2px(mContext, 50), viewWidth - padding, viewHeight - ImageCaptureUtil.dip2px(mContext, 50));
    }

    /**
     * Without a SectionIndexer no touch is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (sectionIndexer == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mState != 0 && contains(event.getX(), event.getY())) {
                    // A touch above the first label's baseline jumps to the top of the list and is
                    // not consumed.
                    if (firstSectionY != -1 && event.getY() < firstSectionY) {
                        mListView.setSelection(0);

                        return false;
                    }

                    dragging = true;
                    selectedSection = getSectionForY(event.getY());

                    // An index one past the indexer's section count is pulled back by one.
                    if (sectionIndexer.getSections() != null && selectedSection >= sectionIndexer.getSections().length) {
                        --selectedSection;
                    }

                    // Header view count is added because ListView positions include header views.
                    mListView.setSelection(sectionIndexer.getPositionForSection(selectedSection) + mListView.getHeaderViewsCount());

                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (contains(event.getX(), event.getY())) {
                        selectedSection = getSectionForY(event.getY());

                        int position = sectionIndexer.getPositionForSection(selectedSection);

                        Log.d("IndexScroller", String.valueOf(position));

                        // A negative position from the indexer is ignored. As in the down event,
                        // header views are added here.
                        if (position > -1) {
                            mListView.setSelection(position + mListView.getHeaderViewsCount());
                        }
                    }

                    return true;
                }

                break;
            // Ending the drag clears the selection, which removes the bubble on the next draw.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    selectedSection = -1;

                    return true;
                }

                break;
        }

        return false;
    }

    /**
     * Adapters that are not a SectionIndexer leave the previous indexer and sections as they were;
     * getSections must return a String array for the cast.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    /**
     * A call during the wait or fade-out (state 3) restores full alpha and restarts the 3000 ms
     * wait; in states 1 and 2 it does nothing.
     */
    public void show() {
        if (mState == 0) {
            setState(1);
        } else if (mState == 3) {
            setState(3);
        }
    }
}
