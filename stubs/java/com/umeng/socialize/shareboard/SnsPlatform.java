// Stand-in for Umeng share/sign-in (com.umeng.socialize), which no registry serves (no platform here): one entry of the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public String mKeyword;
    public SHARE_MEDIA mPlatform;
}
