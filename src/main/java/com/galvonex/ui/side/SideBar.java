/*
 * Draws a vertical column of index labels centered in the view and turns touches on it into label
 * selections reported to a callback. onDraw recomputes the row height and top padding from the
 * paint and the current height on every draw. The touch code reuses those values, so selections
 * match the layout of the last draw. The callback fires once each time the selected row changes,
 * and onCancel fires when the touch ends.
 */
package com.galvonex.ui.side;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class SideBar extends AppCompatTextView {

    /**
     * 首字母列表
     */
    private String[] letters = {"IBC", "A", "B", "C", "D", "E", "F", "G", "H", "J","K", "L", "M", "N","O", "P", "Q", "R", "S", "T", "U", "V", "W", "X","Y", "Z", "#"};
    private int initialLetterCount = 28;
    /**
     * 单个字母条目高度
     */
    private float itemHeight;
    private float topPadding = 0, textOffset = 0;
    float textHeight ;

    private float centerX = 0;
    private int selectedIndex = -1;

    private SideSelectCallback selectCallback;
    private Paint paint;
    private static final String TAG = "SideBar";

    public SideBar(Context context) {
        super(context);
        init(null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The paint copies the view's text color and size at construction, and later changes to
        // them are not picked up.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());//画笔字体大小
        paint.setTextAlign(Paint.Align.CENTER);//居中对齐
    }
    private int viewHeight;
    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the current measured height so the block follows size changes.
        viewHeight = getMeasuredHeight();
        centerX = getMeasuredWidth() / 2.f;//中心

        textHeight = paint.descent() - paint.ascent();//文字的高度

        itemHeight = textHeight + 4;//单个item的高度

        // Centers the block vertically. Example: a height of 1000 and a text height of 30 give
        // rows of 34. With 27 labels the block is 918 tall, so topPadding is 41 and textOffset is
        // 2.
        topPadding = (viewHeight - itemHeight * letters.length) / 2.f;//初始值
        textOffset = (itemHeight - textHeight) / 2.f;
        // Each label's baseline is placed at topPadding + textOffset + textHeight plus i rows.
        for (int i = 0; i < letters.length; i++) {
            //依次绘制文字
            canvas.drawText(letters[i], centerX, topPadding + textOffset+textHeight + itemHeight * i, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down event inside the label block is consumed, and returning true there
                // is what makes later move events arrive.
                if (isTouchInRange(event.getY())) {
                    selectByY(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                selectByY(event.getY());
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel reset the selection so the same label can be reported again on the
                // next touch.
                selectedIndex = -1;
                if (selectCallback != null)
                    selectCallback.onCancel();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void selectByY(float y) {
        // Outside the block nothing changes, so the last selected label stays selected.
        if (y < topPadding || y > viewHeight - topPadding) {
            return;
        }

        // Example, using the numbers above: y = 120 gives (120 - 41) / 34 = 2.3, which truncates
        // to 2, the label "B".
        int index = (int) ((y - topPadding) / itemHeight);
        // The length check keeps the index valid when y lies near the bottom edge of the block.
        if (index != selectedIndex && index < letters.length) {
            if (selectCallback != null)
                selectCallback.onLetterSelected(index, letters[index]);
            selectedIndex = index;
        }
    }

    private boolean isTouchInRange(float y) {
        return y > topPadding && y <= viewHeight - topPadding;
    }

    public void setOnStrSelectCallBack(SideSelectCallback callBack) {
        selectCallback = callBack;
    }

    /**
     * Replaces the labels and redraws, which recomputes the row sizes for the new count.
     */
    public void setDataResource(String[] sideList) {
        this.letters = sideList;
        invalidate();
    }
}
