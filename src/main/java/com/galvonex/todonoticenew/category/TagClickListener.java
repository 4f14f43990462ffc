/*
 * Callback through which a tag list reports the position and name of a tapped tag.
 */
package com.galvonex.todonoticenew.category;

public interface TagClickListener {
    /**
     * 标签被点击了
     */
    void onTagClick(int position, String tagName);
}
