package ad.util;

import com.ht.adsdk.core.config.AdConfigHolder;

/**
 * The green channel is the build handed in for review (config "greenChannel"): there a reward the
 * game asks for is granted with no ad.
 */
public class ChannelChecker {
    public static boolean isNotGreenChannel() {
        return !AdConfigHolder.greenChannel;
    }
}
