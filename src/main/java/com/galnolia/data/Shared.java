/*
 * Saves the current user's login details through one lazily created AssistTool. It stores the user
 * id, phone, password, client id, name and group code as strings, and the perfect and certificate
 * values as longs. Each method builds the tool if it is still null, then sets its userinfo to IYI
 * before writing or deleting a key, so every key here is handled under the same userinfo. Each
 * call writes or removes keys only; no method in this class reads a value back.
 */
package com.galnolia.data;

import android.content.Context;

import com.tandong.sa.tools.AssistTool;

/**
 * 登陆用户id
 */
public class Shared {
    /**
     * Built from the Context of the first call and then reused; Context arguments of later calls
     * are ignored.
     */
    private static AssistTool assistTool;
    public final static String IYI = "iyi";
    public final static String USERID = "userid";

    public final static String CERTIFICATE = "certificate";

    public final static String PHONE = "phone";
    public final static String CLIENTID = "clientid";
    public final static String NAME = "name";
    /**
     * The value is "code", not "groupcode", so any reader must ask for this exact key.
     */
    public final static String GROUPCODE = "code";
    public final static String PWD = "pwd";
    public final static String PERFECT = "perfect";

    /**
     * 保存user
     */
    public static void saveUser(Context context, String Uid) {
        // Stores the id under USERID, which clearPreference removes again.
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;
        assistTool.savePreferenceString(USERID, Uid);
    }

    public static void savePhone(Context context, String phone) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;

        assistTool.savePreferenceString(PHONE, phone);
    }

    public static void savePWd(Context context, String pwd) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;
        assistTool.savePreferenceString(PWD, pwd);
    }

    public static void saveUserClient(Context context, String clientid) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;
        assistTool.savePreferenceString(CLIENTID, clientid);
    }

    public static void saveName(Context context, String name) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;
        assistTool.savePreferenceString(NAME, name);
    }

    /**
     * Removes only USERID, PERFECT, PWD and CERTIFICATE. PHONE, CLIENTID, NAME and the group code
     * survive, so the phone and name are still present after this call.
     */
    public static void clearPreference(Context context) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;
        assistTool.deleteKey(USERID);
        assistTool.deleteKey(PERFECT);
        assistTool.deleteKey(PWD);
        assistTool.deleteKey(CERTIFICATE);
    }

    /**
     * Kept as a long under PERFECT and removed by clearPreference along with the login keys.
     */
    public static void setPerfect(Context context, Long perfects) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;
        assistTool.savePreferenceLong(PERFECT, perfects);
    }

    public static void setCertificate(Context context, Long certificate) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;
        assistTool.savePreferenceLong(CERTIFICATE, certificate);
    }

    public static void saveCode(Context context, String groupCode) {
        if (assistTool == null) {
            assistTool = new AssistTool(context);
        }
        assistTool.userinfo = IYI;
        assistTool.savePreferenceString(GROUPCODE, groupCode);
    }
}
