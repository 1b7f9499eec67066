/*
 * Checks that TraceInterceptor adds trace headers to sampled requests and logs one trace segment
 * per traced call under the tag TapHttp.Trace, a failed call included. Requests go to a local
 * server through the HeyCenter HttpClient. The headers are read from the same request object
 * afterwards, because the interceptor writes them into it. A second interceptor whose config is
 * not sampled must leave both the headers and the log alone.
 */
package app.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.support.HttpClient;
import com.heytap.nearx.tangramconfig.h.c;
import com.heytap.nearx.tangramconfig.h.d;
import com.heytap.nearx.taphttp.core.HeyCenter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import media.datasource.LocalHttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Sampled request tracing. */
@RunWith(RobolectricTestRunner.class)
public class TraceInterceptorTest {

    private static c request(String url) {
        // The Host header differs from the server's real address: the logged methodName takes its
        // host from this header, while serverIp stays the connected 127.0.0.1.
        return new c.a().a(url).a("Host", "api.examplemobi.test").a(2000, 2000, 2000).b();
    }

    private static d send(HttpClient http, c request) {
        try {
            return http.doRequest(request);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<ShadowLog.LogItem> segments() {
        return ShadowLog.getLogsForTag("TapHttp.Trace");
    }

    @Test
    public void aSampledRequestCarriesTheTraceHeadersAndIsRecorded() throws Exception {
        new HeyCenter(RuntimeEnvironment.getApplication());
        HttpClient http = HeyCenter.getService(HttpClient.class);
        TraceInterceptor traced = new TraceInterceptor(new SettingsStore(new AppTraceConfig(true, 7L, "t"), 100000));
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.files.put("/user/12345678/x", new byte[1]);
            c request = request(server.url("/user/12345678/x"));
            d response = traced.intercept(request, "GET", r -> send(http, r));
            assertEquals(200, response.a());
            assertTrue(request.b().get("traceId").matches("[0-9a-f]{32}"));
            assertEquals("1.1", request.b().get("level"));
            String segment = segments().get(0).msg;
            // The segment opens with the 7 given in AppTraceConfig, and the numeric path segment
            // 12345678 is logged as **.
            assertTrue(segment, segment.startsWith("7 "));
            assertTrue(segment, segment.contains("methodName='GET http://api.examplemobi.test/user/**/x'"));
            assertTrue(segment, segment.contains("serverIp='127.0.0.1'"));
            assertTrue(segment, segment.contains("status='200'"));
            assertTrue(segment, segment.contains("appPackage='com-ht-main'"));

            c untraced = request(server.url("/user/12345678/x"));
            new TraceInterceptor(new SettingsStore(new AppTraceConfig(false), 100000))
                    .intercept(untraced, "GET", r -> send(http, r));
            assertNull(untraced.b().get("traceId"));
            // Still one segment, since the unsampled call wrote none.
            assertEquals(1, segments().size());
        }

        IOException refused = new IOException("refused");
        try {
            // This lambda fails without touching the network. The interceptor must rethrow the
            // same exception and still log a second segment with status error, the message and an
            // endTime that is set.
            traced.intercept(request("http://127.0.0.1:1/"), "GET", r -> { throw new RuntimeException(refused); });
            fail();
        } catch (RuntimeException e) {
            assertSame(refused, e.getCause());
        }
        String failed = segments().get(1).msg;
        assertTrue(failed, failed.contains("status='error'") && failed.contains("refused"));
        assertFalse(failed, failed.contains("endTime=0,"));
    }
}
