/*
 * Persists the tag list and the per-channel failed-tag lists in the push preferences as JSON array
 * text. The tag list uses one fixed key, and each failed-tag list uses a key with the channel
 * name, such as key_push_fail_tags_GETUI. Every read builds a fresh ArrayList, so callers may
 * change the result without touching what is stored; changes persist only through the write
 * methods.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags set through KDPushManager, and per channel the tags that failed and are to be deleted.
 * Lists are stored as JSON arrays.
 */
class TagStorage {

    private static final String KEY_TAGS = "key_push_tags";
    private static final String KEY_FAIL_TAGS = "key_push_fail_tags_";

    static void saveTags(Context context, List<String> tags) {
        // Replaces the whole stored list; the new tags are not merged with those saved before.
        writeList(context, KEY_TAGS, tags);
    }

    static List<String> getTags(Context context) {
        return readList(context, KEY_TAGS);
    }

    /**
     * The tags saved before, which were set on every channel with a token, as a new list that the
     * caller may change.
     */
    static List<String> getChannelTags(Context context, IPushChannel channel) {
        return getTags(context);
    }

    static void addFailTag(Context context, PushConstants.PushType pushType, String tag) {
        List<String> tags = getFailTags(context, pushType);
        // Keeps each tag once per channel and writes only when the list actually changed;
        // removeFailTag likewise removes one occurrence and writes only on a hit.
        if (!tags.contains(tag)) {
            tags.add(tag);
            writeList(context, KEY_FAIL_TAGS + pushType.getPushName(), tags);
        }
    }

    static void removeFailTag(Context context, PushConstants.PushType pushType, String tag) {
        List<String> tags = getFailTags(context, pushType);
        if (tags.remove(tag)) {
            writeList(context, KEY_FAIL_TAGS + pushType.getPushName(), tags);
        }
    }

    static List<String> getFailTags(Context context, PushConstants.PushType pushType) {
        return readList(context, KEY_FAIL_TAGS + pushType.getPushName());
    }

    private static void writeList(Context context, String key, List<String> list) {
        PrefsStorage.setString(context, key, new JSONArray(list).toString());
    }

    private static List<String> readList(Context context, String key) {
        List<String> list = new ArrayList<>();
        String value = PrefsStorage.getString(context, key);
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
        }
        // On a parse error, the list holds the elements read before the error, which is none when
        // the text itself is malformed; absent or empty text gives an empty list.
        return list;
    }
}
