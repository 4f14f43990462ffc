/*
 * Vertical container that puts a thin grey separator between each pair of inflated children and
 * keeps each separator's visibility in step with the item above it. After inflation, items sit at
 * even indices and separators at odd ones.
 */
package com.galvonex.im.group.setting.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvenix.android.util.ImageCaptureUtil;

public class DividerLinearLayout extends LinearLayout {
	public DividerLinearLayout(final Context context) {
		super(context);
	}

	public DividerLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public DividerLinearLayout(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final int count = getChildCount();
		// With n children, n-1 separators are added, each at index i*2+1 because earlier
		// insertions shift later items; for A,B,C the first insert gives A s B C and the second
		// gives A s B s C.
		for (int i = 0; i + 1 < count; i++) {
			final View separatorView = new View(getContext());
			separatorView.setBackgroundColor(Color.parseColor("#EEEFF5"));

			int separatorHeight;
			int leftMargin;
			// The layout preview uses fixed pixel sizes instead of the dip conversion.
			if (isInEditMode()) {
				separatorHeight = 2;
				leftMargin = 36;
			} else {
				separatorHeight = ImageCaptureUtil.dip2px(getContext(), 0.67f);
				leftMargin = ImageCaptureUtil.dip2px(getContext(), 12f);
			}

			final LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, separatorHeight);
			params.leftMargin = leftMargin;
			addView(separatorView, i * 2 + 1, params);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Each separator follows the item just before it, so hiding an item also hides the line
		// below it.
		for (int i = 0; i * 2 + 1 < getChildCount(); i++) {
			if (getChildAt(i * 2).getVisibility() == View.GONE) {
				getChildAt(i * 2 + 1).setVisibility(View.GONE);
			} else {
				getChildAt(i * 2 + 1).setVisibility(View.VISIBLE);
			}
		}

		// When the last item is gone, a separator could be left dangling at the bottom; this walks
		// back to hide the nearest visible one. For A s B s C with C gone, the separator at index
		// 3 is hidden.
		if (getChildAt(getChildCount() - 1).getVisibility() == View.GONE) {
			for (int i = getChildCount() - 1; i > 0; i -= 2) {
				final View view = getChildAt(i - 1);
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
					break;
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
