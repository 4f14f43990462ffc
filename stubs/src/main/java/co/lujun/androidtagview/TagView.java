package co.lujun.androidtagview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Stand-in for AndroidTagView (co.lujun:androidtagview), which no registry serves: one rounded tag
 * of a TagContainerLayout; with the cross on, a tap on its right end asks to remove it.
 */
@SuppressLint("ViewConstructor")
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private final String tagText;
    private final boolean enableCross;

    TagView(Context context, String text, boolean enableCross, int textColor, int backgroundColor, float textSize) {
        super(context);
        this.tagText = text;
        this.enableCross = enableCross;
        float density = context.getResources().getDisplayMetrics().density;
        setText(enableCross ? text + "  \u2715" : text);
        setTextColor(textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(15 * density);
        setBackground(background);
    }

    private int position() {
        return ((TagContainerLayout) getParent()).indexOfChild(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnTagClickListener listener = getParent() instanceof TagContainerLayout
                ? ((TagContainerLayout) getParent()).getOnTagClickListener() : null;
        if (listener != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < 500) {
            if (enableCross && event.getX() >= getWidth() - getHeight()) {
                listener.onTagCrossClick(position());
            } else {
                listener.onTagClick(position(), tagText);
            }
        } else if (listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.onTagLongClick(position(), tagText);
        }
        return true;
    }
}
