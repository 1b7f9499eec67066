/*
 * Tests the MSP SDK's API proxy and its crash manager. The proxy runs calls through an invocation
 * chain, either on a local instance or over a process bridge. The crash manager records
 * sub-process crash broadcasts and passes them to listeners. setUp re-inits the environment,
 * clears crash listeners and enables local invoke, because the proxy and crash manager are
 * singletons shared across tests. Broadcasts are delivered on the main looper and handled on
 * TaskExecutor, so awaitTasks drains both before results are checked.
 */
package com.heytap.mspsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.heytap.mspsdk.core.MspEnv;
import com.heytap.mspsdk.core.SdkConfig;
import com.heytap.mspsdk.core.crash.AppCrashManager;
import com.heytap.mspsdk.core.crash.CrashListener;
import com.heytap.mspsdk.exception.MspBridgeWrapException;
import com.heytap.mspsdk.exception.MspSdkException;
import com.heytap.mspsdk.exception.MspUnHandledException;
import com.heytap.mspsdk.executor.TaskExecutor;
import com.heytap.mspsdk.proxy.ApiProxy;
import com.opos.process.bridge.provider.BridgeException;
import com.opos.process.bridge.provider.BridgeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MspSdkTest {
    public interface Greeter {
        String greet(String name);
    }

    /**
     * No provider is registered for this interface, so calls through the bridge find no target.
     */
    public interface Unserved {
        void ping();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiProxy apiProxy = ApiProxy.getInstance();

    @Before
    public void setUp() {
        MspEnv.getInstance().init(app);
        AppCrashManager.setProcessListeners(null);
        SdkConfig.localInvokeEnabled = true;
    }

    private static void awaitTasks() throws InterruptedException {
        // Idling the main looper delivers pending broadcasts; the countdown queued after that is
        // relied on to run behind the tasks they started.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static <T extends Throwable> T thrown(Class<T> type, Runnable call) {
        try {
            call.run();
        } catch (Throwable t) {
            // The exact class is required, not a subclass.
            assertEquals(type, t.getClass());
            return type.cast(t);
        }
        // This sits outside the try, so the error is not caught by the catch above.
        throw new AssertionError("nothing thrown");
    }

    @Test
    public void proxiesCallLocallyAndOverTheBridgeWithSdkErrors() {
        Greeter local = apiProxy.wrap((Greeter) name -> "hi " + name, null);
        assertEquals("hi a", local.greet("a"));
        List<String> steps = ShadowLog.getLogsForTag("MspSdk").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("InvocationContext")).collect(Collectors.toList());
        // The log shows the chain's order for a local call: the start steps, filtering, the local
        // invoke, then the end of the chain.
        assertEquals(List.of("InvocationContext: greet invokeStart", "InvocationContext: greet chainProceedStart",
                "InvocationContext: greet start", "InvocationContext: greet process", "InvocationContext: greet filter",
                "InvocationContext: greet localInvoke", "InvocationContext: greet chainProceedEnd"), steps);

        Greeter failing = apiProxy.wrap((Greeter) name -> { throw new IllegalStateException(name); }, null);
        // An exception from the local instance is wrapped as MspUnHandledException, with the
        // original as its cause.
        assertTrue(thrown(MspUnHandledException.class, () -> failing.greet("x")).getCause() instanceof IllegalStateException);

        BridgeProvider.register(Greeter.class, (Greeter) name -> "far " + name);
        Greeter remote = apiProxy.create(Greeter.class, null, null);
        assertEquals("far b", remote.greet("b"));
        // After destroy, the same proxy fails with the client-destroyed code instead of reaching
        // the provider.
        apiProxy.destroy(remote);
        assertEquals(BridgeException.CODE_CLIENT_DESTROYED,
                thrown(MspBridgeWrapException.class, () -> remote.greet("c")).getCode());
        Unserved unserved = apiProxy.create(Unserved.class, null, null);
        assertEquals(BridgeException.CODE_NO_TARGET, thrown(MspBridgeWrapException.class, unserved::ping).getCode());

        // Without local invoke a local instance has no bridge to take.
        SdkConfig.localInvokeEnabled = false;
        assertEquals(2007, thrown(MspSdkException.class, () -> local.greet("d")).getCode());
    }

    @Test
    public void crashBroadcastReachesListenerAndVersionRiseClearsTheRecord() throws Exception {
        List<String> heard = new ArrayList<>();
        CrashListener listener = new CrashListener() {
            @Override
            public void onSubProcessCrash(int launchCount, int crashCount, String processName, int versionCode,
                                          String versionName) {
                heard.add("sub " + processName + " " + launchCount + "/" + crashCount + " " + versionCode + " " + versionName);
            }

            @Override
            public void onProcessCrash(String processName, int versionCode, String versionName) {
                heard.add("process " + processName + " " + versionCode + " " + versionName);
            }
        };
        // The broadcast names a different process, yet the listener hears the name it was added
        // with; the launch count is reported before the crash count.
        String push = app.getPackageName() + ":push";
        Intent crash = new Intent("com.heytap.htms.sub_process_crash").setPackage(app.getPackageName())
                .putExtra("key_process_name", "com.heytap.htms:push").putExtra("key_crash_count", 2)
                .putExtra("key_launch_count", 3).putExtra("key_version_code", 1).putExtra("key_version_name", "1.0");
        // Before any listener: only recorded.
        app.sendBroadcast(crash);
        awaitTasks();
        AppCrashManager.getInstance().addCrashListener(app, push, listener);
        app.sendBroadcast(crash);
        awaitTasks();
        assertEquals(List.of("sub " + push + " 3/2 1 1.0"), heard);
        SharedPreferences prefs = app.getSharedPreferences("sp_common_file", Context.MODE_PRIVATE);
        // The record keeps the crash count and the process name that the listener was registered
        // for.
        assertEquals(2, prefs.getInt("key_crash_count", 0));
        assertEquals(push, prefs.getString("key_process_name", null));

        // Raising the installed version to 2 / 2.0 makes the next addCrashListener call report
        // process entries with the new version and remove the stored version code.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 2;
        info.versionName = "2.0";
        AppCrashManager.getInstance().addCrashListener(app, push, listener);
        awaitTasks();
        awaitTasks(); // the clear that the version check queues
        assertEquals(List.of("sub " + push + " 3/2 1 1.0", "process " + push + " 2 2.0", "process " + push + " 2 2.0"), heard);
        assertFalse(prefs.contains("key_version_code"));
    }
}
