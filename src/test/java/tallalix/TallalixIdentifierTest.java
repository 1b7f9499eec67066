/*
 * Exercises three identifier classes through their shared BaseIdentifier type, and the
 * service-binding path of IdentifierManager, judging what ran from messages logged under the tag
 * "Utils.rL". The first test checks each identifier's starting state, calls requestIds, runs a
 * CallRunnable, and then matches logged calls by position. The second binds IdsSupplierService
 * through Robolectric's shadow application so the manager's connection receives an in-process
 * binder. It lets the main looper deliver the connection, then checks that the service's ids were
 * logged and the connection unbound.
 */
package tallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.creator.IdsSupplierService;
import com.bun.miitmdid.interfaces.IIdentifierListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import app.identifier.IdentifierManager;
import app.supplier.IdentifierService;
import device.id.AsusDeviceIdProvider;
import huawei.HuaweiIdentifier;
import identifier.base.BaseIdentifier;

@RunWith(RobolectricTestRunner.class)
public class TallalixIdentifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The calls that reached the hidden bodies, as logged by the wrapper's stand-in. */
    private static List<String> hiddenCalls() {
        // Messages come back in log order and gather over the whole test, so positions depend on
        // every logging call made earlier in it.
        return ShadowLog.getLogsForTag("Utils.rL").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void vendorCallsReachTheirOwnHiddenBodies() {
        // A listener with no members; only its toString is matched later.
        IIdentifierListener listener = new IIdentifierListener() { };
        BaseIdentifier[] identifiers = {new HuaweiIdentifier(app), new TallalixIdentifier(app), new AsusDeviceIdProvider(app)};
        for (BaseIdentifier identifier : identifiers) {
            assertEquals("", identifier.oaidCache);
            assertFalse(identifier.isSupported());
            identifier.requestIds(listener);
            new BaseIdentifier.CallRunnable(identifier).run();
        }
        // The cast relies on array order: index 1 is the TallalixIdentifier, whose packageName
        // must come from the context it was built with.
        assertEquals(app.getPackageName(), ((TallalixIdentifier) identifiers[1]).packageName);
        List<String> calls = hiddenCalls();
        // Index 1 is the second message of the first identifier; it must end with the listener's
        // toString and then two fixed numbers.
        assertTrue(calls.get(1).endsWith(", " + listener + ", 38, 1606976968510]"));
        // Each runnable runs its vendor's own loader: Huawei 61, Tallalix 58, Asus 47.
        assertTrue(calls.get(2).endsWith(", 61, 1606976968533]"));
        // Indices 2, 5 and 8 assume each identifier adds exactly three messages, the third from
        // its runnable; one logging call more or less shifts every later index.
        assertTrue(calls.get(5).endsWith(", 58, 1606976968530]"));
        assertTrue(calls.get(8).endsWith(", 47, 1606976968519]"));
    }

    @Test
    public void callbackReadsIdsFromBoundServiceHandsThemOnAndUnbinds() throws Exception {
        ComponentName vendor = new ComponentName(app, IdsSupplierService.class);
        Intent intent = new Intent(IdentifierService.DESCRIPTOR).setComponent(vendor);
        // onBind returns the service's Stub, which is itself an IdentifierService, so the test
        // keeps a direct handle to the object the callback will query.
        IdentifierService ids = (IdentifierService) Robolectric.setupService(IdsSupplierService.class).onBind(intent);
        // Makes the shadow application answer bindService for this intent with this component and
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, vendor, ids.asBinder());

        TallalixIdentifier identifier = new TallalixIdentifier(app);
        IdentifierManager manager = new IdentifierManager(app);
        // Set before bindService, so the callback is in place when the connection hears the
        // service is up.
        manager.binderListener = new TallalixIdentifier.IdCallback(identifier, manager);
        assertTrue(app.bindService(intent, manager.serviceConnection, Context.BIND_AUTO_CREATE));
        // Robolectric posts the connection callback to the main looper; idling runs it and
        // whatever it does synchronously.
        shadowOf(Looper.getMainLooper()).idle();

        // The service makes these once and returns the same values on every ask, so they equal
        // what the callback read.
        String oaid = ids.getOAID();
        String vaid = ids.getVAID();
        List<String> calls = hiddenCalls();
        assertTrue(calls.stream().anyMatch(c -> c.endsWith(", " + oaid + ", 55, 1606976968527]")));
        assertTrue(calls.stream().anyMatch(c -> c.endsWith(", " + vaid + ", 56, 1606976968528]")));
        assertTrue(calls.stream().anyMatch(c -> c.endsWith(", 57, 1606976968529]")));
        // The connection ends up unbound, so the callback releases the service after reading the
        // ids.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(manager.serviceConnection));
    }
}
