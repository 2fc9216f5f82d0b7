/*
 * Stores and reads three notification switches (push, sound and vibration) as booleans. It uses
 * its own lazily created AssistTool, separate from the one in Shared. Every call first sets
 * userinfo to the userId passed in, then reads or writes one key. Each getter reads the same key
 * its matching setter writes.
 */
package com.galnolia.data;

import android.content.Context;

import com.tandong.sa.tools.AssistTool;

public class UserThisSet {
    private final static String ISPUSH = "ispush";
    private final static String AUDIOSET = "audio";
    private final static String SHAKESET = "shake";
    /**
     * Shared by all six methods; only the Context of the first call is used to build it.
     */
    private static AssistTool assistTool;

    public static void setPushAudioSet(Context context, String userId, boolean ring) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        // Set on every call because this single tool may have been pointed at another user's id by
        // the previous call.
        assistTool.userinfo = userId;
        assistTool.savePreferenceBoolean(AUDIOSET, ring);
    }

    public static void setPushShockSet(Context context, String userId, boolean shock) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = userId;
        assistTool.savePreferenceBoolean(SHAKESET, shock);
    }

    public static void setPush(Context context, String userId, boolean push) {

        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = userId;
        assistTool.savePreferenceBoolean(ISPUSH, push);
    }

    /**
     * Reads the "audio" key that setPushAudioSet writes. For a key that was never written, the
     * result comes from AssistTool's own default.
     */
    public static boolean getPushAudioSet(Context context, String userId) {

        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = userId;
        return assistTool.getPreferenceBoolean(AUDIOSET);
    }

    public static boolean getPushShockSet(Context context, String userId) {

        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = userId;
        return assistTool.getPreferenceBoolean(SHAKESET);
    }

    public static boolean getPush(Context context, String userId) {

        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = userId;
        return assistTool.getPreferenceBoolean(ISPUSH);
    }
}
