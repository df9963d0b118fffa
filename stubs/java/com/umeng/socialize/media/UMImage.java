// Stand-in for Umeng share/sign-in (com.umeng.socialize), which no registry serves (no platform here): an image (by URL) to share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
