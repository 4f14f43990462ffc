/*
 * Lazily created singleton that holds three EmoticonSources in a fixed order, builtin, observing,
 * then asset, and flattens their emotion sets on request. The positional getters depend on that
 * order: getBasicEmotionSet reads index 0, and getCustomEmotionSet takes the first set of index 1.
 * reset only drops the instance, so the next getInstance builds fresh sources.
 */
package com.melvenix.android.data.manager;

import android.text.TextUtils;

import com.melvenix.android.data.emoticon.AssetEmoticonSource;
import com.melvenix.android.data.emoticon.BuiltinEmoticonSource;
import com.melvenix.android.data.emoticon.EmoticonSource;
import com.melvenix.android.data.emoticon.ObservingEmoticonSource;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmotionDataManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private volatile static EmotionDataManager instance;

    private List<EmoticonSource> dataSources = new ArrayList();

    private EmotionDataManager(){
        init();
    }

    public static EmotionDataManager getInstance(){
        if(instance==null){
            synchronized(EmotionDataManager.class){
                if(instance==null){
                    instance = new EmotionDataManager();
                }
            }
        }
        return instance;
    }

    private void init(){
        Logger.debug("expr","EmotionDataManager ->init");

        dataSources.clear();
        // The order of these additions defines the indices that getBasicEmotionSet and
        // getCustomEmotionSet read.
        dataSources.add(new BuiltinEmoticonSource());
        dataSources.add(new ObservingEmoticonSource());
        dataSources.add(new AssetEmoticonSource());

        Logger.debug("expr","EmotionDataManager <-init");
    }

    /**
     * Not synchronized, and existing references are untouched; callers holding the old instance
     * keep using its sources.
     */
    public static void reset(){
        instance = null;
    }

    /**
     * Each call copies every source's sets into a new list, so changes to the returned list do not
     * reach the sources.
     */
    public synchronized List<EmotionSet> getAllEmotionSets(){
        Logger.debug("expr","EmotionDataManager ->getEmotionDataSet");

        List<EmotionSet> rc = new ArrayList();
        for(EmoticonSource source:dataSources) {
            rc.addAll(source.getSources());
        }

        Logger.debug("expr","EmotionDataManager <-getEmotionDataSet");

        return rc;
    }

    public synchronized List<EmotionSet> getBasicEmotionSet(){
        List<EmotionSet> rc = new ArrayList<EmotionSet>();
        rc.addAll(dataSources.get(0).getSources());
        return rc;
    }

    /**
     * Unlike the other getters this one is not synchronized, and get(0) throws if the observing
     * source returns an empty list.
     */
    public EmotionSet getCustomEmotionSet(){
        return dataSources.get(1).getSources().get(0);
    }

    /**
     * Linear search through every item of every set in source order; the first item whose getName
     * equals name is returned, and items with null names never match. A null or empty name returns
     * null without searching.
     */
    public synchronized EmotionItem findEmotionByName(String name){
        if(TextUtils.isEmpty(name)){
            return null;
        }

        for(EmoticonSource source:dataSources){
            for(EmotionSet dataSet:source.getSources()){
                for(EmotionItem item:dataSet.getEmotions()){
                    if(name.equals(item.getName())){
                        return item;
                    }
                }
            }
        }

        return null;
    }

}
