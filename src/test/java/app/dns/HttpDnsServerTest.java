/*
 * Runs HTTP-DNS lookups through the centre against a local server whose URL is passed in a system
 * property. The tests cover signed AllNet queries and their throttle, a global listener that keeps
 * a host on local DNS, the dispatch server list with its expiry and fallback, per-host IPv4/IPv6
 * strategies with failed addresses last, the IPv4-first sorter, and GSLB commands sent in a
 * response header. Private fields of ServerHostManager, HttpDnsLogic and DnsResolver are read
 * reflectively to tell when background work is done. The helpers await, settle, ip and addresses
 * come from HttpDnsTest.
 */
package app.dns;

import static app.dns.HttpDnsTest.addresses;
import static app.dns.HttpDnsTest.await;
import static app.dns.HttpDnsTest.ip;
import static app.dns.HttpDnsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import app.dns.ipsort.Ipv4FirstSorter;
import app.dns.resolver.AllnetDnsConfig;
import app.dns.resolver.DnsListener;
import app.dns.resolver.DnsResolver;
import app.dns.resolver.HttpDnsLogic;
import app.dnshost.DnsRequestConfig;
import app.dnshost.ServerHostManager;
import app.env.ApiEnv;
import app.env.DnsConfig;
import app.env.RegionConfig;
import app.hostconfig.HostConfigRegistry;
import app.support.EnvironmentInfo;
import app.support.EventLogger;
import app.support.Taggable;
import cache.CallEvent;
import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.httpdns.serverHost.ServerHostInfo;
import com.heytap.nearx.tangramconfig.g_2;
import com.heytap.nearx.taphttp.core.HeyCenter;
import db.DnsDao;
import db.GslbDnsManager;
import dnsserver.DnsServerStandIn;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import okhttp3.httpdns.IpInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HTTP DNS against the local server stand-in: AllNet, DNS servers, IP strategy, GSLB commands. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noServer() throws InterruptedException {
        // The IO pool is drained before the property is cleared, so a background task of this test
        // cannot read a missing URL or reach the next test's server.
        settle();
        System.clearProperty(DnsRequestConfig.SERVER_URL);
    }

    /**
     * Reads a private field reflectively; a null owner reads a static field. Any reflective
     * failure becomes an AssertionError, so the test fails instead of throwing a checked
     * exception.
     */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a server list is being fetched: ServerHostManager asks again only when none is. */
    private static boolean fetching(ServerHostManager hosts) {
        return !((Set<?>) field(ServerHostManager.class, hosts, "pendingHosts")).isEmpty();
    }

    /** The AllNet lookups of a host under way: its resolver, and with it the throttle, is kept while there are any. */
    private static int allNetLookups(String host) {
        // HttpDnsLogic keeps its singleton in the static field instance. subCaches maps a host to
        // its DnsResolver, and a host with no resolver counts as zero pending lookups.
        Object logic = field(HttpDnsLogic.class, null, "instance");
        Object resolver = ((Map<?, ?>) field(HttpDnsLogic.class, logic, "subCaches")).get(host);
        return resolver == null ? 0 : (Integer) field(DnsResolver.class, resolver, "pendingRequests");
    }

    /** Sends the TAP-GSLB header until its commands have run: a header that comes while a batch for the same host is
     *  still running is dropped by design, as a later response would carry it again. */
    private static void gslb(HeyCenter center, String url, String commands, BooleanSupplier done)
            throws InterruptedException {
        // The header is resent on every poll, so a send dropped during an earlier batch is retried
        // until done reports the command's effect, or until await gives up after ten seconds.
        await(() -> {
            center.onResponseHeaders(url, name -> name.equals("TAP-GSLB") ? commands : null);
            return done.getAsBoolean();
        });
    }

    private static int type(List<IpInfo> ips) {
        // Reads the DNS type of the first address only; an empty list throws.
        return ips.get(0).getDnsType();
    }

    @Test
    public void allNetAsksTheSignedServerOnRetryKeepsAnswersAndThrottlesRepeats() throws Exception {
        // The server answers allnet.test with two addresses, lists no dispatch servers, and
        // accepts the same app id and secret that AllnetDnsConfig is given below.
        try (DnsServerStandIn server = new DnsServerStandIn(Map.of("allnet.test", List.of("10.5.0.1", "10.5.0.2")),
                List.of(), Map.of("app-1", "secret-1"))) {
            System.setProperty(DnsRequestConfig.SERVER_URL, server.getUrl());
            HeyCenter center = new HeyCenter(app);
            center.enableHttpDns(new RegionConfig(ApiEnv.RELEASE, "CN"), new DnsConfig(false),
                    new AllnetDnsConfig(true, "CN", "app-1", "secret-1", null));
            // The stored host command version is sent with the query. The request's gslb value
            // "3,0" is the host version followed by the global version, the same order as "6,7" in
            // the last test.
            center.getPreferences().edit().putLong("gslb_cmd_ver_host_allnet.test", 3).commit();

            // With the final flag true the lookup goes to AllNet, and its answers carry
            // TYPE_HTTP_ALLNET.
            List<IpInfo> ips = center.lookup("allnet.test", null, "", true);
            assertEquals(Set.of("10.5.0.1", "10.5.0.2"), addresses(ips));
            assertEquals(DnsType.TYPE_HTTP_ALLNET.getValue(), type(ips));
            DnsServerStandIn.Seen asked = server.getRequests().stream().filter(r -> r.getPath().equals("/d")).findFirst().get();
            assertEquals("allnet.test", asked.getParams().get("dn"));
            assertEquals("versions of the looked-up host", "3,0", asked.getGslb());

            // Stored AllNet rows are keyed by host plus current carrier.
            String key = "allnet.test" + center.getComponent(EnvironmentInfo.class).getCarrier();
            DnsDao dao = DnsDao.Companion.initInstance(app, null, "", "");
            // The answer is written in the background. Waiting for the row stops the next plain
            // lookup from racing the write, so it returns the kept addresses while /d stays at one
            // request.
            await(() -> dao.queryIpInfoByType(DnsType.TYPE_HTTP_ALLNET).containsKey(key));
            ips = center.lookup("allnet.test");
            assertEquals("kept answer, no new request", Set.of("10.5.0.1", "10.5.0.2"), addresses(ips));
            assertEquals(1, server.asked("/d"));

            // A second retry while the first is still asking: it waits, then is throttled to local DNS.
            settle();
            CountDownLatch answer = new CountDownLatch(1);
            // The server holds its /d responses until the latch opens, so the first lookup stays
            // in flight.
            server.setHold(answer);
            ExecutorService lookups = Executors.newFixedThreadPool(2);
            Future<List<IpInfo>> first = lookups.submit(() -> center.lookup("localhost", null, "", true));
            // Waiting for the second /d request ensures the first lookup has reached the server
            // before the second one starts.
            await(() -> server.asked("/d") == 2);
            Future<List<IpInfo>> second = lookups.submit(() -> center.lookup("localhost", null, "", true));
            lookups.shutdown();
            // The answer is released only after both lookups are pending on the resolver. This
            // puts the second lookup in the window where it waits on the first and is then
            // throttled without sending its own /d request, so the count stays at two.
            await(() -> allNetLookups("localhost") == 2);
            answer.countDown();
            // localhost is not in the server's table, so the first lookup also ends on local DNS.
            assertEquals(DnsType.TYPE_LOCAL.getValue(), type(first.get()));
            assertEquals(DnsType.TYPE_LOCAL.getValue(), type(second.get()));
            assertEquals(2, server.asked("/d"));
        }
    }

    @Test
    public void aGlobalAllNetListenerChoosesLocalDnsAndHearsTheResults() throws Exception {
        try (DnsServerStandIn server = new DnsServerStandIn(Map.of("localhost", List.of("10.7.0.1")),
                List.of(), Map.of("app-1", "secret-1"))) {
            System.setProperty(DnsRequestConfig.SERVER_URL, server.getUrl());
            HeyCenter center = new HeyCenter(app);
            center.enableHttpDns(new RegionConfig(ApiEnv.RELEASE, "CN"), new DnsConfig(false),
                    new AllnetDnsConfig(true, "CN", "app-1", "secret-1", null));
            List<String> heard = new CopyOnWriteArrayList<>();
            // The callback is static and applies to every centre. Its shouldApplyDns returning
            // true for localhost makes the retry lookup use local DNS, and /d is never requested.
            HttpDnsLogic.Companion.setGlobalCallback(new DnsListener() {
                @Override
                public void onDnsUpdate(Context context, String url, String ip, boolean success, boolean cached,
                        String error) {
                    // heard is a copy-on-write list because the callback writes to it while the
                    // test polls it.
                    heard.add(url + " " + ip + " " + success);
                }

                @Override
                public boolean shouldApplyDns(Context context, String host, Integer port, String url) {
                    return "localhost".equals(host);
                }
            });
            try {
                assertEquals(DnsType.TYPE_LOCAL.getValue(), type(center.lookup("localhost", null, "", true)));
                assertEquals("AllNet not asked", 0, server.asked("/d"));
                // Logging a successful request to an AllNet address reaches the listener's
                // onDnsUpdate as url, address and success.
                center.getComponent(EventLogger.class).logRequest("https://localhost/", "10.7.0.1",
                        DnsType.TYPE_HTTP_ALLNET.getValue(), false, true, "");
                await(() -> heard.contains("https://localhost/ 10.7.0.1 true"));
            } finally {
                // Clearing the static callback in finally stops it from steering lookups in later
                // tests.
                HttpDnsLogic.Companion.setGlobalCallback(null);
            }
        }
    }

    @Test
    public void dnsServerListIsFetchedCachedExpiredAndDeadServersFallBack() throws Exception {
        try (DnsServerStandIn server = new DnsServerStandIn(Map.of("fb.test", List.of("10.6.0.1")),
                List.of("127.0.0.2", "127.0.0.3"))) {
            String url = server.getUrl();
            System.setProperty(DnsRequestConfig.SERVER_URL, url);
            // 2,200,000 × 1000 = 2,200,000,000 ms, which is above the Int maximum of
            // 2,147,483,647. The entries are still unexpired below, which shows the expiry is
            // computed without overflow.
            server.setServerTtl(2_200_000); // 25 days: in ms more than an Int holds
            HeyCenter center = new HeyCenter(app);
            // ApiEnv.TEST keeps the server's own port on the listed hosts, as the port check below
            // expects.
            center.enableHttpDns(new RegionConfig(ApiEnv.TEST, "CN"), new DnsConfig(true));
            GslbDnsManager manager = (GslbDnsManager) center.getComponent(EventLogger.class);
            ServerHostManager hosts = manager.getServerHostManager();

            assertNull("none yet, asked in the background", hosts.getHostInfoList(url));
            DnsDao dao = DnsDao.Companion.initInstance(app, null, "", "");
            // Waits for both rows in the database and for pendingHosts to empty, so the in-memory
            // list is filled before it is read.
            await(() -> dao.queryServerListByHost(url).size() == 2 && !fetching(hosts));
            List<ServerHostInfo> list = hosts.getHostInfoList(url);
            assertEquals(Set.of("127.0.0.2", "127.0.0.3"), Set.of(list.get(0).getHost(), list.get(1).getHost()));
            for (ServerHostInfo info : list) {
                assertFalse(info.isExpired());
                assertEquals("http", info.getScheme());
                assertEquals("the debug port, outside release", new java.net.URL(url).getPort(), info.getPort());
            }

            // Expiring both the entries and the stored list time makes the next read return the
            // stale pair while fetching again. The second /server_list request and an unexpired
            // first entry show that the refresh ran.
            for (ServerHostInfo info : list) info.setExpiredAt(0);
            center.getPreferences().edit().putLong("server_host.expired_at" + url, 0).commit();
            assertEquals("expired ones serve while asked again", 2, hosts.getHostInfoList(url).size());
            await(() -> server.asked("/server_list") == 2 && !fetching(hosts));
            assertFalse(hosts.getHostInfoList(url).get(0).isExpired());

            // runRouteCheck falls back to the dispatcher's own domain when both listed servers
            // refuse, and fb.test from its answer becomes white-listed.
            assertTrue("both servers refuse; the dispatcher's domain answers", manager.runRouteCheck(true, true));
            assertTrue(manager.isWhiteHost("fb.test"));
        }
    }

    @Test
    public void ipStrategyFiltersByFamilyAndPutsFailedAddressesLast() throws Exception {
        HeyCenter center = new HeyCenter(app);
        center.enableHttpDns(new RegionConfig(ApiEnv.RELEASE, "SG"), new DnsConfig(true));
        String carrier = center.getComponent(EnvironmentInfo.class).getCarrier();
        // Two IPv4 addresses and one IPv6 address are written directly for the current carrier, so
        // the lookup finds them without any server.
        AddressInfo info = new AddressInfo("mixed.test", DnsType.TYPE_HTTP.getValue(), carrier);
        for (String address : List.of("10.3.0.1", "fd00::1", "10.3.0.2")) {
            info.getIpList().add(ip("mixed.test", carrier, address, ""));
        }
        DnsDao.Companion.initInstance(app, null, "", "").updateAddressInfo(info);
        // White-listing the host makes lookups read the stored HTTP-DNS rows.
        center.getComponent(EventLogger.class).addWhiteHost("mixed.test");
        // The registry, keyed by package name, holds per-host strategies that filter the cached
        // list by address family.
        HostConfigRegistry strategies = HostConfigRegistry.Companion.getOrCreate(app.getPackageName(), center,
                new g_2(center.getLogger()));

        strategies.setStrategy("mixed.test", "ipv6");
        assertEquals(Set.of("fd00::1"), addresses(center.lookup("mixed.test")));
        strategies.setStrategy("mixed.test", "ipv4");
        assertEquals(Set.of("10.3.0.1", "10.3.0.2"), addresses(center.lookup("mixed.test")));

        // report needs only a call object, and this one returns null for every tag.
        Taggable call = new Taggable() {
            @Override
            public <T> T tag(Class<? extends T> type) {
                return null;
            }
        };
        center.report(CallEvent.CONNECTION_FAILED, call, new InetSocketAddress(InetAddress.getByName("10.3.0.1"), 443));
        for (int i = 0; i < 5; i++) {
            List<IpInfo> ips = center.lookup("mixed.test");
            assertEquals("10.3.0.2", ips.get(0).getIp());
            assertEquals("10.3.0.1", ips.get(1).getIp());
        }
    }

    @Test
    public void ipv4FirstKeepsTheOrderWithinEachFamily() throws Exception {
        List<InetAddress> in = new ArrayList<>();
        for (String a : List.of("fd00::a", "1.1.1.1", "fd00::b", "2.2.2.2", "3.3.3.3", "fd00::c")) {
            in.add(InetAddress.getByName(a));
        }
        List<String> out = new ArrayList<>();
        // IPv4 addresses come first in their input order, then IPv6 in theirs. getHostAddress
        // prints IPv6 in uncompressed form, such as fd00:0:0:0:0:0:0:a.
        for (InetAddress a : new Ipv4FirstSorter().selectAddresses(in)) out.add(a.getHostAddress());
        assertEquals(List.of("1.1.1.1", "2.2.2.2", "3.3.3.3", "fd00:0:0:0:0:0:0:a", "fd00:0:0:0:0:0:0:b",
                "fd00:0:0:0:0:0:0:c"), out);
    }

    @Test
    public void gslbCommandsChangeTheNextLookupAndKeepTheirVersions() throws Exception {
        HeyCenter center = new HeyCenter(app);
        SharedPreferences prefs = center.getPreferences();
        String url = "https://localhost/api";
        GslbDnsManager manager;
        try (DnsServerStandIn server = new DnsServerStandIn(Map.of("localhost", List.of("10.4.0.1")))) {
            System.setProperty(DnsRequestConfig.SERVER_URL, server.getUrl());
            center.enableHttpDns(new RegionConfig(ApiEnv.RELEASE, "SG"), new DnsConfig(true));
            manager = (GslbDnsManager) center.getComponent(EventLogger.class);
            // The route check pulls the white list, which makes localhost a white host for the
            // lookups below.
            assertTrue(manager.runRouteCheck(true, true));
            List<IpInfo> ips = center.lookup("localhost");
            assertEquals("the server's address", Set.of("10.4.0.1"), addresses(ips));
            assertEquals(DnsType.TYPE_HTTP.getValue(), type(ips));

            // Command 2 at version 5 moves the host to local DNS: the next request carries
            // LOCAL-DNS 1 and the lookup returns TYPE_LOCAL. A stored host version of 5 shows the
            // batch has run.
            gslb(center, url, "2,5", () -> prefs.getLong("gslb_cmd_ver_host_localhost", 0) == 5);
            assertEquals("1", center.requestHeaders(url).get("LOCAL-DNS"));
            assertEquals(DnsType.TYPE_LOCAL.getValue(), type(center.lookup("localhost")));

            // The batch splits at ';' into command,version pairs. Command 2 at version 4 is below
            // the stored 5 and is dropped, command 6 at version 6 is stored, and afterwards the
            // lookup answers from the server again.
            gslb(center, url, "2,4;6,6", () -> prefs.getLong("gslb_cmd_ver_host_localhost", 0) == 6);
            assertEquals("old command 2 dropped", Set.of("10.4.0.1"), addresses(center.lookup("localhost")));

            // Command 5 stores its version under the global key and pulls the white list a second
            // time. The request header then carries host version 6 and global version 7.
            gslb(center, url, "5,7", () -> prefs.getLong("gslb_cmd_ver_global", 0) == 7);
            assertEquals("white list pulled again", 2, server.asked("/dn_list"));
            assertEquals("6,7", center.requestHeaders(url).get("TAP-GSLB"));
        }
        // The server is gone: a failed connection to its address sends the next lookup to local DNS.
        manager.logEvent("localhost", null, "10.4.0.1", false, "refused");
        assertEquals(DnsType.TYPE_LOCAL.getValue(), type(center.lookup("localhost")));
    }
}
