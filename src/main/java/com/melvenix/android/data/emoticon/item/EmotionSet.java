/*
 * Contract for an emotion set: its items, a base URI, an icon given as a drawable or a URL, and a
 * type code.
 */
package com.melvenix.android.data.emoticon.item;

import com.melvenix.android.data.item.EmotionItem;

import java.util.List;

/**
 * <pre>
 *
 * describe:表情集合
 * </pre>
 */
public interface EmotionSet {
    List<EmotionItem> getEmotions();

    String getBaseUri();

    int getIconResource();

    String getIconUrl();

    int getType();
}
