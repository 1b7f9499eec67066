/*
 * Checks, under Robolectric, that AppInfo and DeviceInfo report package, version, network type and
 * carrier from shadowed system services, that PropertiesBuilder derives a preference file name
 * from the process name, and that UrlBuilder appends sorted, encoded parameters. Each test sets
 * shadow state first and reads values after it.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import app.url.UrlBuilder;
import cache.HttpLogger;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** App and device environment and URL building. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs a connected active network of the given type and subtype. DeviceInfo's getters then
     * see the network installed most recently.
     */
    private void network(int type, int subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void appAndDeviceTellPackageVersionNetworkAndCarrier() {
        AppInfo appInfo = new AppInfo(app, null);
        assertEquals("com.ht.main", appInfo.getAppId());
        assertEquals("1.0", appInfo.getAppVersion());

        DeviceInfo device = new DeviceInfo(app, new HttpLogger(), "", true, null);
        // The SIM operator is set after DeviceInfo is built and the getters still return it, so
        // they read the services when called.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("o'net");
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", device.getNetworkType());
        assertEquals("o'net", device.getCarrierName());
        assertEquals("o'net", device.getCarrier());

        // On Wi-Fi the carrier name becomes a fixed "wifi" and getCarrier returns the tag
        // supplier's value. On mobile, both getters returned the SIM operator.
        network(ConnectivityManager.TYPE_WIFI, 0);
        device.setTagSupplier(() -> "gslb-tag");
        assertEquals("WIFI", device.getNetworkType());
        assertEquals("wifi", device.getCarrierName());
        assertEquals("gslb-tag", device.getCarrier());

        // With no active network both getters report unknown, and the installed tag supplier is
        // not used.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("UNKNOWN", device.getNetworkType());
        assertEquals("unknown", device.getCarrier());
    }

    @Test
    public void preferencesAreNamedPerProcess() {
        ShadowApplication.setProcessName("com.ht.main");
        assertEquals("pref_net_okhttp_v2_s", new PropertiesBuilder(app, null, "_s").getPropertiesFileName());
        // The part after the package, with colons turned into underscores, is appended to the base
        // name and suffix: ":push:a" gives "_push_a", and the main process adds nothing.
        ShadowApplication.setProcessName("com.ht.main:push:a");
        assertEquals("pref_net_okhttp_v2_s_push_a", new PropertiesBuilder(app, null, "_s").getPropertiesFileName());
    }

    @Test
    public void urlBuilderAddsSortedEncodedParameters() {
        Map<String, String> params = new TreeMap<>();
        params.put("b", "x y&z");
        params.put("a", "");
        // c was added first but ends up last, so parameters are sorted by key. The space becomes
        // '+' and '&' becomes %26. The empty value keeps its '=', and the parameter with an empty
        // key is dropped.
        assertEquals("http://h/p?a=&b=x+y%26z&c=1", UrlBuilder.Companion.getFactory().create("http://h/p")
                .addParam("c", "1").addParams(params).addParam("", "dropped").build());
        // An existing query is kept, and new parameters follow it after '&'.
        assertEquals("http://h/p?k=v&a=1", UrlBuilder.Companion.getFactory().create("http://h/p?k=v").addParam("a", "1").build());
        // With no parameters, no '?' is added.
        assertEquals("http://h/p", UrlBuilder.Companion.getFactory().create("http://h/p").build());
    }
}
