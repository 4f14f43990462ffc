/*
 * Supplies a fixed list holding a single BasicEmotionSet, built once in the constructor.
 */
package com.melvenix.android.data.emoticon;

import com.melvenix.android.data.emoticon.item.BasicEmotionSet;
import com.melvenix.android.data.emoticon.item.EmotionSet;

import java.util.ArrayList;
import java.util.List;

public class BuiltinEmoticonSource implements EmoticonSource {

    private List<EmotionSet> sources = new ArrayList<>();


    public BuiltinEmoticonSource() {

        sources.add(new BasicEmotionSet());

    }

    @Override
    public List<EmotionSet> getSources() {

        return sources;
    }
}
