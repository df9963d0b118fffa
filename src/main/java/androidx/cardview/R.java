package androidx.cardview;

public final class R {

    private R() {}

    public static final class attr {
        /** Default CardView style. */
        public static final int cardViewStyle = 2130903186;
        /** Background color for CardView. */
        public static final int cardBackgroundColor = 2130903179;
        /** Corner radius for CardView. */
        public static final int cardCornerRadius = 2130903180;
        /** Elevation for CardView. */
        public static final int cardElevation = 2130903181;
        /** Max elevation for CardView. */
        public static final int cardMaxElevation = 2130903183;
        public static final int cardPreventCornerOverlap = 2130903184;
        public static final int cardUseCompatPadding = 2130903185;
        /** Padding between the card edges and content. */
        public static final int contentPadding = 2130903262;
        /** Padding between the bottom edge of the card and content. */
        public static final int contentPaddingBottom = 2130903263;
        /** Padding between the left edge of the card and content. */
        public static final int contentPaddingLeft = 2130903264;
        /** Padding between the right edge of the card and content. */
        public static final int contentPaddingRight = 2130903265;
        /** Padding between the top edge of the card and content. */
        public static final int contentPaddingTop = 2130903266;

        private attr() {}
    }
    public static final class color {
        public static final int cardview_dark_background = 2131034179;
        public static final int cardview_light_background = 2131034180;
        public static final int cardview_shadow_end_color = 2131034181;
        public static final int cardview_shadow_start_color = 2131034182;

        private color() {}
    }
    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131099731;
        public static final int cardview_default_elevation = 2131099732;
        public static final int cardview_default_radius = 2131099733;

        private dimen() {}
    }
    public static final class style {
        public static final int Base_CardView = 2131820573;
        public static final int CardView = 2131820781;
        public static final int CardView_Dark = 2131820782;
        public static final int CardView_Light = 2131820783;

        private style() {}
    }
    public static final class styleable {
        private styleable() {}
        /**
         * Attributes that can be used with a CardView.
         */
        public static final int[] CardView = {
            16843071, 16843072, 2130903179, 2130903180, 2130903181, 2130903183, 2130903184, 2130903185, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
    }
}
