// Stand-in for youth banner 1.4.x (com.youth.banner), which no registry serves: the page click listener.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
