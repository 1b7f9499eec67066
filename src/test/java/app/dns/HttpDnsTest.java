/*
 * Tests the centre's lookup chain from local DNS to HTTP DNS, the white list in memory and
 * database with its refresh age, DnsDao reads and writes of address, white-list, unit and server
 * rows, and cached answers that come from the database and then from memory. It also holds static
 * helpers used by HttpDnsServerTest: settle drains the centre's IO pool, await polls a condition,
 * ip builds a fresh HTTP-type address, and addresses reduces a list to its address strings.
 */
package app.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.dnshost.DnsRequestConfig;
import app.env.ApiEnv;
import app.env.DnsConfig;
import app.env.RegionConfig;
import app.support.EnvironmentInfo;
import app.support.EventLogger;
import com.heytap.httpdns.dnsList.AddressInfo;
import com.heytap.httpdns.domainUnit.DomainUnitEntity;
import com.heytap.httpdns.serverHost.ServerHostInfo;
import com.heytap.httpdns.whilteList.DomainWhiteEntity;
import com.heytap.nearx.taphttp.core.HeyCenter;
import db.DnsDao;
import db.GslbDnsManager;
import dnsserver.DnsServerStandIn;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import okhttp3.httpdns.IpInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP-DNS centre, its lookup chain, the white list and the DNS database. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noServer() throws InterruptedException {
        settle();
        System.clearProperty(DnsRequestConfig.SERVER_URL);
    }

    /** Waits until the centre's IO pool is idle, so that no background task of a test asks the next test's server. */
    static void settle() throws InterruptedException {
        // The cast only works while the IO pool is a ThreadPoolExecutor. Zero active tasks and an
        // empty queue together mean nothing is running or waiting.
        ThreadPoolExecutor io = (ThreadPoolExecutor) HeyCenter.getIOExcPool();
        await(() -> io.getActiveCount() == 0 && io.getQueue().isEmpty());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked every 20 ms. Once ten seconds have passed, the assertion fails
        // the test with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static IpInfo ip(String host, String carrier, String address, String unitSet) {
        IpInfo ip = new IpInfo();
        ip.setHost(host);
        ip.setDnsType(DnsType.TYPE_HTTP.getValue());
        ip.setCarrier(carrier);
        ip.setIp(address);
        ip.setZenbeLioSet(unitSet);
        ip.setTtl(600);
        // expire is absolute milliseconds ten minutes ahead, so the entry stays fresh through a
        // test.
        ip.setExpire(System.currentTimeMillis() + 600_000);
        return ip;
    }

    static Set<String> addresses(List<IpInfo> ips) {
        Set<String> set = new HashSet<>();
        // A set drops order and duplicates, so assertions using it compare membership only.
        for (IpInfo ip : ips) set.add(ip.getIp());
        return set;
    }

    @Test
    public void lookupUsesLocalDnsWhenHttpDnsIsOffOrHasNoAnswer() throws Exception {
        HeyCenter center = new HeyCenter(app);
        // Before HTTP DNS is enabled, every answer comes from local DNS, here the loopback address
        // of localhost.
        List<IpInfo> ips = center.lookup("localhost");
        assertFalse(ips.isEmpty());
        for (IpInfo ip : ips) {
            assertEquals(DnsType.TYPE_LOCAL.getValue(), ip.getDnsType());
            assertTrue(ip.getInetAddress().isLoopbackAddress());
        }

        // White-listed, so HTTP DNS is asked first; with no server it has no answer.
        center.enableHttpDns(new RegionConfig(ApiEnv.RELEASE, "SG"), new DnsConfig(true));
        EventLogger manager = center.getComponent(EventLogger.class);
        // Adding the host sets its level to 1.
        manager.addWhiteHost("localhost");
        assertEquals(1, manager.getLevel("localhost"));
        for (IpInfo ip : center.lookup("localhost")) {
            assertEquals(DnsType.TYPE_LOCAL.getValue(), ip.getDnsType());
        }
    }

    @Test
    public void whiteListIsKeptInDatabaseAndMemoryAndAskedForAgainWhenOld() throws Exception {
        try (DnsServerStandIn server = new DnsServerStandIn(Map.of("a.wl.test", List.of("10.0.0.1"),
                "b.wl.test", List.of("10.0.0.2")))) {
            System.setProperty(DnsRequestConfig.SERVER_URL, server.getUrl());
            HeyCenter center = new HeyCenter(app);
            center.enableHttpDns(new RegionConfig(ApiEnv.RELEASE, "SG"), new DnsConfig(true));
            GslbDnsManager manager = (GslbDnsManager) center.getComponent(EventLogger.class);

            // The first route check fetches the list because it has never been pulled.
            assertTrue("never pulled, so fetched", manager.runRouteCheck(false, true));
            assertTrue(manager.isWhiteHost("a.wl.test"));
            assertFalse(manager.isWhiteHost("c.wl.test"));
            DnsDao dao = DnsDao.Companion.initInstance(app, null, "", "");
            Set<String> stored = new HashSet<>();
            for (DomainWhiteEntity e : dao.getWhiteDomainList()) stored.add(e.getHost());
            assertEquals(Set.of("a.wl.test", "b.wl.test"), stored);

            // Emptying the database leaves the in-memory set intact. Because the pull time is
            // recent, runRouteCheck returns false and /dn_list stays at one request.
            dao.replaceWhiteDomainList(Collections.emptyList());
            assertTrue("memory still has it", manager.isWhiteHost("b.wl.test"));
            assertFalse("fresh, so not asked again", manager.runRouteCheck(false, true));
            assertEquals(1, server.asked("/dn_list"));

            // 8L × 24 × 3600 × 1000 ms is eight days, computed in long. A pull time that old makes
            // flushCache fetch again and refill the database with both hosts.
            center.getPreferences().edit().putLong("dn_list_pull_time",
                    System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
            manager.flushCache();
            assertEquals(2, server.asked("/dn_list"));
            assertEquals(2, dao.getWhiteDomainList().size());
        }
    }

    @Test
    public void dnsDaoStoresAndReadsItsRows() {
        DnsDao dao = DnsDao.Companion.initInstance(app, null, "", "");
        // The carrier and unit-set values contain an apostrophe, and the reads below show it is
        // stored and matched intact.
        AddressInfo info = new AddressInfo("db.test", DnsType.TYPE_HTTP.getValue(), "o'net");
        info.getIpList().add(ip("db.test", "o'net", "10.1.0.1", "unit'a"));
        info.getIpList().add(ip("db.test", "o'net", "10.1.0.2", "unit'a"));
        dao.updateAddressInfo(info);
        AddressInfo read = dao.queryAddressInfo("db.test", DnsType.TYPE_HTTP, "o'net");
        assertEquals(Set.of("10.1.0.1", "10.1.0.2"), addresses(read.getIpList()));

        IpInfo failed = ip("db.test", "o'net", "10.1.0.1", "unit'a");
        failed.markFailed(2, 5L, "refused");
        dao.updateIpInfo(List.of(failed));
        for (IpInfo ip : dao.queryIpInfoList("db.test", DnsType.TYPE_HTTP, "o'net")) {
            assertEquals(ip.getIp().equals("10.1.0.1") ? 2 : 0, ip.getFailCount());
        }

        dao.replaceWhiteDomainList(List.of(new DomainWhiteEntity("w1.test"), new DomainWhiteEntity("w2.test")));
        // Adding a host that is already present adds no row, so the count stays at 2.
        dao.addWhiteList(List.of(new DomainWhiteEntity("w1.test")));
        assertEquals(2, dao.getWhiteDomainList().size());

        dao.updateZenbeLioSet(new DomainUnitEntity("db.test", "o'net", "unit-b", 99L, "1"));
        assertEquals("unit-b", dao.queryDomainUnits("db.test").get(0).getDnUnitSet());

        ServerHostInfo server = new ServerHostInfo("http://dispatch.test", null);
        server.setHost("127.0.0.1");
        server.setPort(8080);
        // The carrier is passed separately and stored with the row. The port survives the round
        // trip.
        dao.updateServerHostList("http://dispatch.test", "mobile", List.of(server));
        List<ServerHostInfo> servers = dao.queryServerListByHost("http://dispatch.test");
        assertEquals(1, servers.size());
        assertEquals("mobile", servers.get(0).getCarrier());
        assertEquals(8080, servers.get(0).getPort());
    }

    @Test
    public void cachedAddressOfAWhiteListedHostComesFromDatabaseThenMemory() throws Exception {
        HeyCenter center = new HeyCenter(app);
        center.enableHttpDns(new RegionConfig(ApiEnv.RELEASE, "SG"), new DnsConfig(true));
        String carrier = center.getComponent(EnvironmentInfo.class).getCarrier();
        DnsDao dao = DnsDao.Companion.initInstance(app, null, "", "");
        // Rows are written under the current carrier because lookups read by it. The white-list
        // entry below makes the lookup use them.
        AddressInfo info = new AddressInfo("cached.test", DnsType.TYPE_HTTP.getValue(), carrier);
        info.getIpList().add(ip("cached.test", carrier, "10.2.0.1", ""));
        info.getIpList().add(ip("cached.test", carrier, "10.2.0.2", ""));
        dao.updateAddressInfo(info);
        center.getComponent(EventLogger.class).addWhiteHost("cached.test");

        List<IpInfo> ips = center.lookup("cached.test");
        assertEquals(Set.of("10.2.0.1", "10.2.0.2"), addresses(ips));
        assertEquals(DnsType.TYPE_HTTP.getValue(), ips.get(0).getDnsType());
        // The returned InetAddress carries the looked-up host name.
        assertEquals("cached.test", ips.get(0).getInetAddress().getHostName());

        // An empty list in the database does not change the answer, so the second lookup is served
        // from memory.
        dao.updateAddressInfo(new AddressInfo("cached.test", DnsType.TYPE_HTTP.getValue(), carrier));
        assertEquals(Set.of("10.2.0.1", "10.2.0.2"), addresses(new ArrayList<>(center.lookup("cached.test"))));
    }
}
