/*
 * Tests route building from IPC module annotations and the chunked logger. IpcRouteBuilder turns
 * one IPCModule description into routes: a service module gives intent routes and a provider
 * module gives one route per authority. IpcLogger passes messages to a settable printer, splitting
 * long ones into pieces.
 */
package ipc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.heytap.msp.ipc.annotation.IPCModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IpcTest {
    /**
     * One of the two actions is empty, so only the other should become a route.
     */
    @IPCModule(ipcType = IPCModule.IPCType.SERVICE, authsOrActions = {"com.x.action.PUSH", ""},
            targetPackage = "com.x", targetComponentClass = "com.x.PushService")
    static class PushModule {
    }

    @IPCModule(ipcType = IPCModule.IPCType.PROVIDER, authsOrActions = {"com.x.a", "com.x.b"}, targetPackage = "com.x")
    static class DataModule {
    }

    @Test
    public void routesComeOutOfModuleDescriptions() {
        List<IpcRoute> push = IpcRouteBuilder.buildRoutes(PushModule.class.getAnnotation(IPCModule.class));
        assertEquals(1, push.size());
        assertEquals(IpcRoute.TYPE_INTENT, push.get(0).type);
        assertEquals("com.x.action.PUSH", push.get(0).actionOrAuthority);
        assertEquals("com.x.PushService", push.get(0).componentClass);

        List<IpcRoute> data = IpcRouteBuilder.buildRoutes(DataModule.class.getAnnotation(IPCModule.class));
        assertEquals(2, data.size());
        // A provider module yields one route per listed authority, each carrying the module's
        // target package.
        assertEquals(IpcRoute.TYPE_PROVIDER, data.get(1).type);
        assertEquals("com.x.b", data.get(1).actionOrAuthority);
        assertEquals("com.x", data.get(1).targetPackage);

        assertTrue(IpcRouteBuilder.buildRoutes(null).isEmpty());
    }

    @Test
    public void longMessagesReachThePrinterInPieces() {
        List<String> pieces = new ArrayList<>();
        // With no printer set, the message is dropped without error.
        IpcLogger.setPrinter(null);
        IpcLogger.info("T", "dropped");
        // Records priority, tag and message length per piece; the ternary just makes the lambda
        // return an int.
        IpcLogger.setPrinter((priority, tag, msg) -> pieces.add(priority + tag + msg.length()) ? 0 : 0);
        IpcLogger.info("T", "a".repeat(2500));
        IpcLogger.errorMessage("T", "b".repeat(2200));
        IpcLogger.debug("T", "");
        // Pieces are at most 1100 chars: 2500 splits as 1100, 1100, 300 at priority 4 (Log.INFO),
        // 2200 as 1100, 1100 at 6 (Log.ERROR), and the empty debug message gives no piece.
        assertEquals(List.of("4T1100", "4T1100", "4T300", "6T1100", "6T1100"), pieces);
    }
}
