package com.cynefen.jingji;

import org.json.JSONObject;

/**
 * What a WeChat login leaves for the rest of the app.
 */
public class LoginInfo {
    /** The profile (sns/userinfo) of the last login; set by WXEntryActivity. */
    public static JSONObject wxinfo;
}
