/*
 * Fits a text plus a tail into one measured width by ellipsizing only the text in front of the
 * tail. The first measure that finds the text too wide appends the tail and switches mode. Later
 * measures shorten the part before the tail until text and tail fit together.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TrimmedTextView extends AppCompatTextView {

  /**
   * Reused both for measuring the tail alone and for building the shortened text, and cleared
   * before each use.
   */
  private final SpannableStringBuilder tailBuffer = new SpannableStringBuilder();
  private CharSequence tail;
  /**
   * Stays 0 until an overflow is found, then stays 1. setTail must be called before that overflow,
   * because the tail is appended only at the switch.
   */
  private int mode;

  public TrimmedTextView(Context context) {
    this(context, null);
  }

  public TrimmedTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TrimmedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Layout currentLayout = getLayout();
    CharSequence content = currentLayout.getText();
    TextUtils.TruncateAt at = TextUtils.TruncateAt.END;
    switch (mode) {
      case 0: //未检测
        // ellipsize returns the same object when the text fits, so a different object means the
        // width overflows.
        CharSequence output = TextUtils.ellipsize(content, currentLayout.getPaint(), getMeasuredWidth(), at);
        if (output != content) {
          //需要手动处理尾巴
          mode = 1;
          append(tail);
        }
        break;
      case 1: //已追加尾巴
        // The tail is taken to be the last tail.length() characters, which holds because it was
        // appended at the end.
        int beforeLength = content.length() - (tail == null ? 0 : tail.length());
        CharSequence beforeTail = content.subSequence(0, beforeLength);
        tailBuffer.clear();
        tailBuffer.append(content, beforeLength, content.length());
        float tailWidth = Layout.getDesiredWidth(tailBuffer, currentLayout.getPaint());
        // Example: a width of 300 px and a tail of 60 px leave 240 px for the leading text.
        CharSequence newBefore = TextUtils.ellipsize(beforeTail, currentLayout.getPaint(), getMeasuredWidth() - tailWidth, at);
        if (newBefore.length() < beforeTail.length()) {
          //需要裁剪字符
          tailBuffer.clear();
          tailBuffer.append(newBefore).append(content, beforeLength, content.length());
          // setText triggers another measure in mode 1, which repeats this step until the front
          // part no longer shrinks.
          setText(tailBuffer);
          requestLayout();
          invalidate();
        }
        break;
    }
  }

  public void setTail(CharSequence tail) {
    this.tail = tail;
  }
}
