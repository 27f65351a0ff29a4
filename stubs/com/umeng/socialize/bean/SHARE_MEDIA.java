// Stands in for Umeng share's platform enum (com.umeng.socialize.bean.SHARE_MEDIA): the three
// sign-in platforms the login screen offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, SINA, QQ
}
