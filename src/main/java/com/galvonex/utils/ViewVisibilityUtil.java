/*
 * Helpers that either show a view with new content or hide it with GONE, so a hidden view takes no
 * layout space.
 */
package com.galvonex.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.util.StringUtils2;

public class ViewVisibilityUtil {
    /**
     * 需要显示时设置图片并显示，否则隐藏
     *
     * @param isVisible 是否显示
     * @param messCount 图片资源 id
     */
    public static void setImageOrHide(boolean isVisible, int messCount, ImageView imageView) {
        // A hidden view keeps its previous image, since only visibility changes.
        if (isVisible) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(messCount);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for text; when hidden, the old text stays.
     */
    public static void setTextOrHide(boolean isVisible, String messCount, TextView textView) {
        if (isVisible) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(messCount);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static void setTextIfNotEmpty(String text, TextView textView) {
        // Null and empty both hide the view; the null check runs first, so StringUtils2.isEmpty is
        // never called with null.
        if (text != null && !StringUtils2.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

}
