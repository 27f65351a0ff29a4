package com.mivalia.bean;

/**
 * The version server's reply, filled by Gson: {"versionCode": N, "firUrl": "..."}.
 */
public class AppUpdateBean {

    public int versionCode;

    public String firUrl;
}
