/*
 * Tracks translation requests for individual messages and reports their progress. translateMessage
 * records the id, queues a cache write of state 1 on a shared executor, and broadcasts
 * MSG_TRANSLATION_CHANGE locally. It then sends an async request whose callback writes and
 * broadcasts 3 on failure, or 2 with the text on success. cancelTranslation writes and broadcasts
 * 4 and drops the id, so a later callback for it is discarded. The id set is the shared state:
 * only translateMessage adds an id, and whichever of failure, success or cancel comes first
 * removes it.
 */
package com.galvonex.im.chat;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.galvonex.common.util.ThreadPoolFactory;
import com.galvonex.language.LanguageSettings;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.MsgTranslateRequest;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * 消息翻译管理
 * 发起消息翻译
 * 取消消息翻译
 */
public class MsgTranslationManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static MsgTranslationManager instance = new MsgTranslationManager();

    /**
     * Cache writes run on this executor rather than on the calling thread, and getExecutor exposes
     * it to other code.
     */
    private ExecutorService executor = ThreadPoolFactory.newExecutor("MsgTranslationManager-%d");
    /**
     * Ids with a request in flight. onFail, onTranslated and cancelTranslation remove an id; a
     * callback whose id is no longer present is ignored.
     */
    private Set<String> translatingMsgIds = new HashSet<>();

    private MsgTranslationManager() {
    }

    public static MsgTranslationManager getInstance() {
        return instance;
    }

    public void translateMessage(final String groupId, final String msgId, final String content) {
        // A second call for an id already in flight does nothing, so one message never has two
        // requests running through this method at once.
        if (isTranslating(msgId)) {
            return;
        }

        translatingMsgIds.add(msgId);
        // The cache write is only queued, while the broadcast below goes out at once, so a
        // receiver may get the new state before the cache holds it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MsgCacheItem.updateMsgTranslationState(groupId, msgId, 1);
            }
        });
        Intent intent = new Intent("MSG_TRANSLATION_CHANGE");
        intent.putExtra("INTENT_KEY_MSG_ID", msgId);
        intent.putExtra("INTENT_KEY_TRANSLATION_STATE", 1);
        LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);

        // The target language is read when the request is built, so a language change affects only
        // requests started afterward.
        String genArg = MsgTranslateRequest.genArg(content, null, getTargetLanguage());
        NetworkManager.getInstance().sendAsyncRequest(new MsgTranslateRequest(genArg, new Response.ResponseCallback<String>() {
            @Override
            protected void onFail(NetworkException e) {
                // remove returns false when the id was already cleared, for example by
                // cancelTranslation, so a cancelled request never replaces state 4 with 3.
                if (!translatingMsgIds.remove(msgId)) {
                    return;
                }
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MsgCacheItem.updateMsgTranslationState(groupId, msgId, 3);
                    }
                });
                Intent intent = new Intent("MSG_TRANSLATION_CHANGE");
                intent.putExtra("INTENT_KEY_MSG_ID", msgId);
                intent.putExtra("INTENT_KEY_TRANSLATION_STATE", 3);
                LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);
            }

            @Override
            protected void onSuccess(String s) {
                onTranslated(s);
            }

            // Reached through onSuccess, and the same remove check turns a success that arrives
            // after a cancel into a no-op.
            protected void onTranslated(final String translation) {
                if (!translatingMsgIds.remove(msgId)) {
                    return;
                }
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        MsgCacheItem.updateMsgTranslation(groupId, msgId, 2, translation, null);
                    }
                });
                Intent intent = new Intent("MSG_TRANSLATION_CHANGE");
                intent.putExtra("INTENT_KEY_MSG_ID", msgId);
                intent.putExtra("INTENT_KEY_TRANSLATION_STATE", 2);
                intent.putExtra("INTENT_KEY_TRANSLATION", translation);
                // The cast selects the String overload of putExtra, because a bare null would
                // match several overloads.
                intent.putExtra("INTENT_KEY_TRANSLATION_EXTRA", (String) null);
                LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);
            }
        }));
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public String getTargetLanguage() {
        // Returns en only when the setting is English and not Chinese; every other case, including
        // other languages, falls back to zh.
        if (!LanguageSettings.isChinese() && LanguageSettings.isEnglish()) {
            return "en";
        }
        return "zh";
    }

    /**
     * Marks state 4 and removes the id from the set so the in-flight request's result is ignored.
     */
    public void cancelTranslation(final String groupId, final String msgId) {
        // Removing an absent id is harmless, so cancel always writes and broadcasts state 4 even
        // when nothing is running, and a later translateMessage for the same id can start again.
        translatingMsgIds.remove(msgId);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MsgCacheItem.updateMsgTranslation(groupId, msgId, 4, null, null);
            }
        });

        Intent intent = new Intent("MSG_TRANSLATION_CHANGE");
        intent.putExtra("INTENT_KEY_MSG_ID", msgId);
        intent.putExtra("INTENT_KEY_TRANSLATION_STATE", 4);
        LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);
    }

    public boolean isTranslating(String msgId) {
        return translatingMsgIds.contains(msgId);
    }
}
