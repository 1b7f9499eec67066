package ad.toast;

import android.app.Activity;
import android.widget.Toast;

import com.ht.adsdk.core.config.AdConfigHolder;

/**
 * 广告错误提示工具类
 * 用于显示广告加载错误提示
 */
public class AdErrorToast {
    public static final String TAG = "HT_AD_" + AdErrorToast.class.getSimpleName();

    // 玩家关闭横幅的次数
    public static int bannerCloseCount = 0;

    /**
     * Toasts appear only for the three codes below; any other code shows nothing.
     */
    public static boolean hasShownToast = false;

    public static boolean bannerEnabled = true;

    /**
     * 检查是否应该展示广告
     */
    public static boolean shouldShowAd() {
        // 如果开启了次数限制，关闭横幅达到1次后不再展示
        if (AdConfigHolder.isLimitEnabled() && bannerCloseCount >= 1) {
            // The count is compared with 1, so a single banner closed by the player is enough to
            // block banners while the limit is on.
            return false;
        }
        return true;
    }

    /**
     * 显示广告错误提示
     *
     * @param activity 当前Activity
     * @param errorCode 错误码
     * @param adPosition 广告位名称
     */
    public static void showErrorToast(Activity activity, int errorCode, String adPosition) {
        // 生成不同错误码对应的提示信息
        String msg = null;

        switch (errorCode) {
            case 1029:
                // adPosition is joined with no separator, and a null adPosition shows up as the
                // text "null".
                msg = adPosition + "广告位与请求的广告类型不匹配";
                break;
            case 1015:
                msg = adPosition + "应用ID【appId】和应用包名【pkgName】不匹配";
                break;
            case 1016:
                msg = adPosition + "广告位ID【posId】无效或者不存在、或者审核未通过";
                break;
        }
        if (msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }
}
