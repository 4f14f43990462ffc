/*
 * A single shared instance translates a message's text into the device language through
 * MsgTranslateRequest and reports each step through publish. translateMessage marks the message as
 * translating, enqueues the request, and on the reply stores either the text (state 2) or a
 * failure (state 3). hideTranslation returns the message to state 0. publish writes the state to
 * the message cache when a group id is known, and it always sends a local broadcast with the
 * message id, the state and the text.
 */
package com.galvonex.im.chat;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.MsgTranslateRequest;
import com.melvenix.android.config.MelvenixApplication;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Translates a chat message into the device's language. Each change of a message's translation
 * state (0 none, 1 translating, 2 translated, 3 failed) is stored with the message and broadcast
 * locally as "MSG_TRANSLATION_CHANGE", which the chat screen shows.
 */
public final class TranslateManager {

    private static final TranslateManager INSTANCE = new TranslateManager();

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    private TranslateManager() {
    }

    public void translateMessage(final String groupId, final String msgId, String content) {
        // Without an id or text, nothing is published or sent.
        if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(content)) {
            return;
        }
        // Published before the request goes out, so the screen shows the translating state at
        // once.
        publish(groupId, msgId, 1, null);
        // Only the language code of the default locale is sent, for example "en".
        String arg = MsgTranslateRequest.genArg(content, null, Locale.getDefault().getLanguage());
        NetworkManager.getInstance().enqueue(new MsgTranslateRequest(arg, new Response.ResponseCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                String translation = readTranslation(result);
                // A reply with no usable text counts as a failure, the same as a network error.
                if (TextUtils.isEmpty(translation)) {
                    publish(groupId, msgId, 3, null);
                } else {
                    publish(groupId, msgId, 2, translation);
                }
            }

            @Override
            protected void onFailure(NetworkException error) {
                publish(groupId, msgId, 3, null);
            }
        }));
    }

    public void hideTranslation(String groupId, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        publish(groupId, msgId, 0, null);
    }

    /**
     * The reply is the translated text, or an object carrying it as "content" or "translation".
     */
    private static String readTranslation(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        String text = result.trim();
        // For object replies "translation" wins over "content": {"content":"Hi"} gives "Hi", while
        // an object with neither key gives null. Malformed JSON also gives null, which becomes
        // state 3.
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                String value = json.optString("translation", json.optString("content", ""));
                return TextUtils.isEmpty(value) ? null : value;
            } catch (Exception e) {
                return null;
            }
        }
        // Any reply that does not start with a brace is taken as the translation itself, trimmed.
        return text;
    }

    private static void publish(String groupId, String msgId, int state, String translation) {
        // Without a group id the state is only broadcast, not stored.
        if (!TextUtils.isEmpty(groupId)) {
            // When text is given, the translation and the state are saved together; otherwise only
            // the state-update call is made.
            if (translation != null) {
                MsgCacheItem.updateMsgTranslation(groupId, msgId, state, translation, null);
            } else {
                MsgCacheItem.updateMsgTranslationState(groupId, msgId, state);
            }
        }
        // Sent on every call; the text extra is null for states 0, 1 and 3.
        Intent intent = new Intent("MSG_TRANSLATION_CHANGE");
        intent.putExtra("INTENT_KEY_MSG_ID", msgId);
        intent.putExtra("INTENT_KEY_TRANSLATION_STATE", state);
        intent.putExtra("INTENT_KEY_TRANSLATION", translation);
        LocalBroadcastManager.getInstance(MelvenixApplication.getContext()).sendBroadcast(intent);
    }
}
