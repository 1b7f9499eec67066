/*
 * Copies the SDK's generated R layout and view ids into fixed constants, so ad code refers to
 * layouts and views through these two nested classes rather than through R.
 */
package ad.res;

import com.ht.adsdk.core.R;

/**
 * The ad controllers' layouts and ids, as R makes them.
 */
public final class AdResources {
    /**
     * Layouts inflated by the ad views, such as the express banner container.
     */
    public static final class LayoutIds {
        public static final int com_ht_adsdk_layout_banner = R.layout.com_ht_adsdk_layout_banner;
        public static final int com_ht_adsdk_layout_native = R.layout.com_ht_adsdk_layout_native;
        public static final int com_ht_adsdk_layout_native_express = R.layout.com_ht_adsdk_layout_native_express;
        public static final int com_ht_adsdk_layout_native_advance = R.layout.com_ht_adsdk_layout_native_advance;
        public static final int com_ht_adsdk_layout_native_patch = R.layout.com_ht_adsdk_layout_native_patch;
    }

    /**
     * View ids looked up inside those layouts, such as the patch title, content and claim button.
     */
    public static final class Ids {
        public static final int com_ht_adsdk_native_banner_container = R.id.com_ht_adsdk_native_banner_container;
        public static final int interaction_rl = R.id.interaction_rl;
        public static final int native_ads_view = R.id.native_ads_view;
        public static final int click_bn = R.id.click_bn;
        public static final int video_container = R.id.video_container;
        public static final int patch_linear_layout = R.id.patch_linear_layout;
        public static final int patch_reward = R.id.patch_reward;
        public static final int patch_ad_view = R.id.patch_ad_view;
        public static final int patch_title = R.id.patch_title;
        public static final int patch_content = R.id.patch_content;
        public static final int btn_claim = R.id.btn_claim;
        public static final int btn_rest_close = R.id.btn_rest_close;
    }
}
