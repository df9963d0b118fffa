// Stand-in for Umeng share/sign-in (com.umeng.socialize), which no registry serves (no platform here): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, QZONE
}
