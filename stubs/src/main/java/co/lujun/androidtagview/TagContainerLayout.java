package co.lujun.androidtagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidTagView (co.lujun:androidtagview), which no registry serves: lays its tags
 * out in rows, wrapping to a new row when one is full, and tells an OnTagClickListener of taps on
 * them. The tag_* attributes style the tags; tag_enable_cross adds a remove cross to each.
 */
public class TagContainerLayout extends ViewGroup {

    private final int spacing;
    private final boolean enableCross;
    private final int tagTextColor;
    private final int tagBackgroundColor;
    private final float tagTextSize;
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        spacing = (int) (8 * density);
        // Only four tag_* attributes are read here, so the library's other styling attributes,
        // such as the container's row and column intervals, have no effect in this stub.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagContainerLayout);
        enableCross = ta.getBoolean(R.styleable.TagContainerLayout_tag_enable_cross, false);
        tagTextColor = ta.getColor(R.styleable.TagContainerLayout_tag_text_color, 0xFF333333);
        tagBackgroundColor = ta.getColor(R.styleable.TagContainerLayout_tag_background_color, 0xFFEEEEEE);
        tagTextSize = ta.getDimension(R.styleable.TagContainerLayout_tag_text_size,
                14 * context.getResources().getDisplayMetrics().scaledDensity);
        ta.recycle();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    TagView.OnTagClickListener getOnTagClickListener() {
        return onTagClickListener;
    }

    public void addTag(String text) {
        addView(new TagView(getContext(), text, enableCross, tagTextColor, tagBackgroundColor, tagTextSize),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeTag(int position) {
        if (position >= 0 && position < getChildCount()) {
            removeViewAt(position);
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? x : width,
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
