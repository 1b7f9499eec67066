/*
 * Robolectric tests that drive HeyCenter's statistics with real calls to a LocalHttpServer and
 * with a listener fed by hand, then read back three outputs: the HttpStatHelper callbacks, the
 * TapHttp.StatEvent log entries and the rows HubbleDao keeps. Each test builds its own HeyCenter
 * through center(), whose helper appends to the shared reports and stats lists. freshHubble closes
 * the Hubble database and turns collection back on around every test, so stored rows and a
 * switched-off flag do not carry from one test into the next. The HubbleConfigLogic that a test
 * registers decides whether a later call or update pushes the stored rows and deletes them.
 */
package com.heytap.nearx.okhttp.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import cache.HttpLogger;
import cache.LogLevel;
import com.heytap.nearx.okhttp.extension.hubble.HubbleDao;
import com.heytap.nearx.okhttp.extension.hubble.HubbleEntity;
import com.heytap.nearx.okhttp.extension.hubble.cloudconfig.HubbleConfigLogic;
import com.heytap.nearx.okhttp.extension.hubble.weaknet.WeakNetDetectManager;
import com.heytap.nearx.okhttp6.Call;
import com.heytap.nearx.okhttp6.EventListener;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.HttpStatConfig;
import com.heytap.nearx.taphttp.statitics.HttpStatHelper;
import com.heytap.nearx.taphttp.statitics.bean.CallStat;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.SocketFactory;
import media.datasource.LocalHttpServer;
import okhttp3.Address;
import okhttp3.Authenticator;
import okhttp3.Connection;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Call events, per-call statistics and the Hubble aggregation of real calls. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HttpLogger logger = new HttpLogger(LogLevel.LEVEL_VERBOSE, "TapHttp");
    /**
     * Holds the name of each helper callback that ran, with its success flag, in the order it ran;
     * the assertions compare whole lists, so both the order and any extra entry matter.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Holds each CallStat that callEnd received; stats.get(0) belongs to the first call.
     */
    private final List<CallStat> stats = new CopyOnWriteArrayList<>();

    /**
     * Runs both before and after each test: it closes the database so the next getDataBase opens a
     * fresh one, and it undoes any setHubbleOpen(false) a test left behind.
     */
    @Before
    @After
    public void freshHubble() {
        HubbleDao.Companion.close();
        WeakNetDetectManager.getInstance(logger).setHubbleOpen(true);
    }

    private HeyCenter center() {
        HeyCenter center = new HeyCenter(app, logger);
        // The overrides do not call super, so these four callbacks reach only the lists.
        center.regComponent(HttpStatHelper.class, new HttpStatHelper(logger) {
            @Override public void callEnd(CallStat stat, boolean success) {
                reports.add("end " + success);
                stats.add(stat);
            }
            @Override public void callHttpBody(CallStat stat, boolean success) { reports.add("http body " + success); }
            @Override public void callQuicBody(CallStat stat, boolean success) { reports.add("quic body " + success); }
            @Override public void callQuicEnd(CallStat stat, boolean success) { reports.add("quic end " + success); }
        });
        return center;
    }

    /**
     * Reads the whole body and closes the response, so the call runs to its end (body events, then
     * CALL_END) before get returns and the assertions look.
     */
    private static void get(OkHttpClient client, String url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            response.body().bytes();
        }
    }

    private List<HubbleEntity> rows() {
        return HubbleDao.Companion.getDataBase(logger).getAllHubbleList();
    }

    /**
     * Counts log entries under TapHttp.StatEvent; the tests treat each entry as one push of stored
     * Hubble rows.
     */
    private static int statEvents() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TapHttp.StatEvent")) n++;
        return n;
    }

    @Test
    public void aCallIsFannedOutTimedAndCountedThenPushedByAge() throws Exception {
        HeyCenter center = center();
        // With this config the first call's row stays stored, and the call made 5 ms later pushes
        // it and deletes it.
        center.regComponent(HubbleConfigLogic.class, new HubbleConfigLogic(0L, 100));
        List<String> events = new CopyOnWriteArrayList<>();
        center.registerEvent((event, call, msg) -> events.add(event.name()));
        List<String> heard = new ArrayList<>();
        // The center's factory wraps this listener, and the listener must still hear its own
        // callbacks.
        EventListener wrapped = new EventListener() {
            @Override public void callStart(Call call) { heard.add("start " + call.request().getUrl().encodedPath()); }
            @Override public void callEnd(Call call) { heard.add("end"); }
        };
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(center.eventListenerFactory(wrapped)).build();
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.files.put("/a", new byte[100]);
            get(client, server.url("/a"));

            assertEquals(List.of("start /a", "end"), heard);
            assertEquals(List.of("CALL_START", "DNS_START", "DNS_END", "CONNECTION_START", "CONNECTION_END",
                    "CONNECTION_ACQUIRED", "REQUEST_HEADER_START", "REQUEST_HEADER_END", "RESPONSE_HEADER_START",
                    "RESPONSE_HEADER_END", "RESPONSE_BODY_START", "RESPONSE_BODY_END", "CONNECTION_RELEASED",
                    "CALL_END"), events);

            // A plain HTTP call reports end before http body and makes no QUIC callbacks.
            assertEquals(List.of("end true", "http body true"), reports);
            CallStat stat = stats.get(0);
            assertEquals("127.0.0.1", stat.getCommonStat().getTargetIp());
            assertEquals(List.of("HTTP_1_1"), stat.getCommonStat().getProtocols());
            assertEquals(1, stat.getHttpStat().getDnsTimes().size());
            assertEquals(1, stat.getHttpStat().getConnectTimes().size());
            assertEquals(1, stat.getHttpStat().getResponseHeaderTimes().size());
            assertTrue(stat.getHttpStat().getConnectTimes().get(0) >= 0);

            List<HubbleEntity> rows = rows();
            assertEquals(1, rows.size());
            HubbleEntity row = rows.get(0);
            assertEquals("127.0.0.1", row.getHost());
            assertEquals("127.0.0.1", row.getDest_ip());
            assertEquals("GET", row.getMethod());
            // The key has the method and the destination IP between separators.
            assertTrue(row.getKey().contains("|GET|127.0.0.1|"));
            assertEquals(1, row.getCall_suc_cnt());
            assertEquals(1, row.getDns_suc_cnt());
            assertEquals(1, row.getConnect_suc_cnt());
            assertEquals(1, row.getHeader_suc_cnt());
            // The row is only stored so far; nothing has been pushed.
            assertEquals(0, statEvents());

            // After the pause the second call merges into the row and pushes it, so the single log
            // entry counts both calls (call_cnt=2) and no row is left.
            Thread.sleep(5);
            get(client, server.url("/a"));
            assertTrue("pushed and deleted", rows().isEmpty());
            assertEquals(1, statEvents());
            assertTrue(ShadowLog.getLogsForTag("TapHttp.StatEvent").get(0).msg.contains("call_cnt=2"));

            // With Hubble switched off a call stores no row; freshHubble turns it back on.
            WeakNetDetectManager.getInstance(logger).setHubbleOpen(false);
            get(client, server.url("/a"));
            assertTrue("switched off", rows().isEmpty());
        }
    }

    @Test
    public void aQuicCallReportsItsQuicTimes() {
        // Plays a QUIC call by hand: no DNS or connect events, only a Connection whose protocol is
        // QUIC and whose route points at 10.9.0.1.
        HeyCenter center = center();
        OkHttpClient client = new OkHttpClient();
        okhttp3.Call call = client.newCall(new Request.Builder().url("http://quic.test/").build());
        okhttp3.EventListener listener = center.eventListenerFactory().create(call);
        Address address = new Address("quic.test", 443, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
                Authenticator.NONE, null, List.of(Protocol.QUIC), List.of(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault());
        Route route = new Route(address, Proxy.NO_PROXY, new InetSocketAddress("10.9.0.1", 443));
        Connection quic = new Connection() {
            @Override public Route route() { return route; }
            @Override public java.net.Socket socket() { return null; }
            @Override public Handshake handshake() { return null; }
            @Override public Protocol protocol() { return Protocol.QUIC; }
        };
        listener.callStart(call);
        listener.connectionAcquired(call, quic);
        listener.requestHeadersStart(call);
        listener.responseHeadersStart(call);
        listener.responseHeadersEnd(call, new Response.Builder().request(call.request()).protocol(Protocol.QUIC)
                .code(200).message("OK").build());
        listener.responseBodyStart(call);
        listener.responseBodyEnd(call, 0);
        listener.callEnd(call);
        // For QUIC the helper hears quic end, then end, then quic body, whereas an HTTP call gives
        // end, then http body.
        assertEquals(List.of("quic end true", "end true", "quic body true"), reports);
        // No connect step ran, so the target IP comes from the acquired connection's route
        // address.
        assertEquals("10.9.0.1", stats.get(0).getCommonStat().getTargetIp());
    }

    @Test
    public void rowsOfOneKeyAreMergedAndTheFirstCheckPushesBySize() {
        HeyCenter center = center();
        center.regComponent(HubbleConfigLogic.class, new HubbleConfigLogic(10L, 3));
        HubbleDao dao = HubbleDao.Companion.getDataBase(logger);
        dao.initContext(app, center, new HttpStatConfig(null));
        // Both entities use one key, so they merge into one row: dns counts 3+2=5, call counts
        // 1+1=2, the max stays the larger 120 and the min the smaller 20.
        dao.updateHubbleEntity(entity(3, 80, 20));
        dao.updateHubbleEntity(entity(2, 120, 30));
        List<HubbleEntity> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(5, rows.get(0).getDns_cnt());
        assertEquals(2, rows.get(0).getCall_cnt());
        assertEquals(120, rows.get(0).getDns_max_tm());
        assertEquals(20, rows.get(0).getDns_min_tm());
        // While the database stays open this config has not pushed the merged row.
        assertEquals(0, statEvents());

        // After reopening, the next update is the first check on a fresh instance; the row then
        // holds 3 calls, and the test expects that check to push and delete it.
        HubbleDao.Companion.close();
        HubbleDao.Companion.getDataBase(logger).initContext(app, center, new HttpStatConfig(null));
        HubbleDao.Companion.getDataBase(logger).updateHubbleEntity(entity(1, 10, 10));
        assertTrue("3 calls stored at the first check", rows().isEmpty());
        assertEquals(1, statEvents());
    }

    /**
     * Builds a row with one call under a fixed key; only the DNS fields vary, so the merge of
     * counts, maxima and minima can be checked.
     */
    private static HubbleEntity entity(int dns, long max, long min) {
        HubbleEntity e = new HubbleEntity("wifi|o'net|GET|10.0.0.1|a.test");
        e.setDns_cnt(dns);
        e.setDns_max_tm(max);
        e.setDns_min_tm(min);
        e.setCall_cnt(1);
        return e;
    }
}
