/*
 * Checks how VersionUtil reads the instant platform's version from package metadata and uses it to
 * judge a URL's min parameter. Without the package the version is -1 and a URL with no min passes.
 * Once the package is installed, a min of 1100 against platformVersion 1100 passes, while 1200
 * fails.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionUtilTest {

    @Test
    public void readsInstalledPlatformAndChecksUrlMinimum() {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared so that state from an earlier test does not carry into this lookup.
        VersionUtil.cachedPackageName = null;
        assertEquals("-1", VersionUtil.getVersionInfo(context));
        assertTrue(VersionUtil.isUrlVersionAllowed(context, "hap://game?id=1"));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.oplus.instant.platform";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("api_level", 10210);
        info.applicationInfo.metaData.putInt("platformVersion", 1100);
        info.applicationInfo.metaData.putInt("biz_version", 5);
        shadowOf(context.getPackageManager()).installPackage(info);

        // %2F is a URL-encoded slash joining api_level, platformVersion and biz_version; the API
        // variant below puts 1021 in the middle instead of 1100.
        assertEquals("10210%2F1100%2F5", VersionUtil.getVersionInfo(context));
        assertEquals("10210%2F1021%2F5", VersionUtil.getApiVersionInfo(context));
        assertTrue(VersionUtil.isUrlVersionAllowed(context, "hap://game?id=1&min=1100"));
        assertFalse(VersionUtil.isUrlVersionAllowed(context, "hap://game?id=1&min=1200"));
        // A minimum below 100 is refused whatever the platform.
        assertFalse(VersionUtil.isUrlVersionAllowed(context, "hap://game?min=99"));
    }
}
