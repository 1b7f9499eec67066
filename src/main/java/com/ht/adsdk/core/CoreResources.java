package com.ht.adsdk.core;

/**
 * The floating buttons' layouts and ids, and the template ad's border, as R makes them.
 */
public final class CoreResources {
    public static final class Layouts {
        public static final int com_ht_adsdk_layout_privacy = R.layout.com_ht_adsdk_layout_privacy;
        public static final int com_ht_adsdk_layout_service = R.layout.com_ht_adsdk_layout_service;
        public static final int com_ht_adsdk_layout_more_game = R.layout.com_ht_adsdk_layout_more_game;
    }

    public static final class Ids {
        public static final int com_ht_adsdk_btn_introduce = R.id.com_ht_adsdk_btn_introduce;
    }

    public static final class Drawables {
        public static final int com_ht_adsdk_bg_border_gradient = R.drawable.com_ht_adsdk_bg_border_gradient;
    }
}
