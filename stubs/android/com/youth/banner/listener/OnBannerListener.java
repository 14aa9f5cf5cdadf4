// Stand-in for youth Banner (com.youth.banner, 1.x API), written for this app.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the clicked image in the list given to setImages. */
    void OnBannerClick(int position);
}
