// Stand-in for youth banner 1.4.x (com.youth.banner), which no registry serves: makes and fills a page view.
// T is unbounded (the real one is bounded to View) so the app's cast to ImageLoaderInterface<Any> compiles.
package com.youth.banner.loader;

import android.content.Context;

public interface ImageLoaderInterface<T> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
