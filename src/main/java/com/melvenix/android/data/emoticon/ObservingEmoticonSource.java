/*
 * Keeps a list of emotion sets that starts with a single CustomEmotionSet and rebuilds it whenever
 * the emotion content URI reports a change. The content observer and the refresh run on the main
 * looper. Each change replaces the list's contents in place, then posts an EmotionChangedEvent so
 * listeners can read getSources again.
 */
package com.melvenix.android.data.emoticon;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.data.emoticon.item.CustomEmotionSet;
import com.melvenix.android.data.emoticon.item.EmotionSet;
import com.melvenix.android.event.EmotionChangedEvent;
import com.melvenix.android.util.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听表情数据变化，刷新后通过事件总线通知
 */
public class ObservingEmoticonSource implements EmoticonSource {

    private List<EmotionSet> sources = new ArrayList<>();

    public ObservingEmoticonSource() {
        // The list is filled before the observer is registered, so a caller never sees it empty
        // before the first change.
        init();
        registerObserver(MelvenixApplication.getContext());
    }

    ChangeObserver observer;

    private void registerObserver(Context ctx) {
        observer = new ChangeObserver(mMainThreadHandler);
        Uri uri = MelvenixProvider.EMOTION_URI;
        // false here means only changes to this exact URI are reported, not to URIs beneath it.
        ctx.getContentResolver().registerContentObserver(uri, false, observer);
    }

    private class ChangeObserver extends ContentObserver {

        private Handler mHandler;

        public ChangeObserver(Handler dbRefreshHandler) {
            super(dbRefreshHandler);
            mHandler = dbRefreshHandler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Removing any queued refresh first merges a burst of change notifications into a
            // single pending rebuild.
            mHandler.removeMessages(refreshMessage);
            mHandler.sendEmptyMessage(refreshMessage);
        }
    }

    private final int refreshMessage = 1;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == refreshMessage){

                // The list object is kept and its contents replaced, so anyone holding the
                // reference from getSources sees the new set.
                sources.clear();
                sources.add(new CustomEmotionSet());

                BusProvider.getBus().postOnMain(new EmotionChangedEvent());
            }
        }
    };

    @Override
    public List<EmotionSet> getSources() {
        // Returns the live list, whose contents are replaced on the main thread after each change.
        return sources;
    }

    public void init(){
        sources.add(new CustomEmotionSet());
    }
}
