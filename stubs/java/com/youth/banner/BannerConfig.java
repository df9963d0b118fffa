// Stand-in for youth banner 1.4.x (com.youth.banner), which no registry serves: the style and gravity codes.
package com.youth.banner;

public class BannerConfig {
    /** Banner style: circle dots under the images. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravity: centred. */
    public static final int CENTER = 6;
}
