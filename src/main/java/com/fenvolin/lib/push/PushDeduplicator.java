/*
 * Keeps up to 50 message texts, newest first, as a JSON array in the push preferences; record adds
 * a message and isRepeat checks for an exact match.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers the latest messages, so a message that arrives again, for example through a second
 * channel or after a restart, can be recognised.
 */
class PushDeduplicator {

    private static final String KEY_RECORDED_MESSAGES = "key_push_recorded_messages";
    private static final int MAX_RECORDED_MESSAGES = 50;

    private static PushDeduplicator mInstance;

    private PushDeduplicator() {
    }

    /**
     * The context is not used. Only one instance exists, and its synchronized methods stop one
     * record's read, trim and write from interleaving with another call.
     */
    static synchronized PushDeduplicator getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PushDeduplicator();
        }
        return mInstance;
    }

    synchronized void record(Context context, JSONObject message) {
        JSONArray recorded = getRecorded(context);
        JSONArray result = new JSONArray();
        // record does not check for duplicates, so recording the same message twice keeps two
        // copies. With 50 stored, the new message goes first, the next 49 follow, and the oldest
        // is dropped.
        result.put(message.toString());
        // The newest first; the oldest fall off the end.
        for (int i = 0; i < recorded.length() && result.length() < MAX_RECORDED_MESSAGES; i++) {
            result.put(recorded.optString(i));
        }
        PrefsStorage.setString(context, KEY_RECORDED_MESSAGES, result.toString());
    }

    synchronized boolean isRepeat(Context context, JSONObject message) {
        // Only identical serialized text matches, so the same fields in a different order count as
        // a new message.
        String value = message.toString();
        JSONArray recorded = getRecorded(context);
        for (int i = 0; i < recorded.length(); i++) {
            if (value.equals(recorded.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONArray getRecorded(Context context) {
        String value = PrefsStorage.getString(context, KEY_RECORDED_MESSAGES);
        if (!TextUtils.isEmpty(value)) {
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
            }
        }
        // Missing, empty or unreadable stored text all give an empty history, which the next
        // record then overwrites.
        return new JSONArray();
    }
}
