/*
 * A contract for any provider of a list of emotion sets.
 */
package com.melvenix.android.data.emoticon;

import com.melvenix.android.data.emoticon.item.EmotionSet;

import java.util.List;

public interface EmoticonSource {

    List<EmotionSet> getSources();

}
