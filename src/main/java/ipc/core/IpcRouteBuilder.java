/*
 * Turns an IPCModule annotation into IpcRoute entries, one for each string in authsOrActions that
 * the matching IpcRoute factory accepts.
 */
package ipc.core;

import com.heytap.msp.ipc.annotation.IPCModule;

import java.util.ArrayList;
import java.util.List;

public class IpcRouteBuilder {
    public static List<IpcRoute> buildRoutes(IPCModule ipcModule) {
        List<IpcRoute> routeList = new ArrayList<>();
        // A null module yields an empty list, never null.
        if (ipcModule != null) {
            switch (ipcModule.ipcType()) {
                // ACTIVITY and SERVICE both build routes with forActivity and treat each string as
                // an action; PROVIDER below treats each one as an authority.
                case ACTIVITY:
                case SERVICE:
                    for (String action : ipcModule.authsOrActions()) {
                        IpcRoute ipcRoute = IpcRoute.forActivity(ipcModule.targetPackage(), null, action, ipcModule.targetComponentClass());
                        // Entries for which the factory returns null are skipped.
                        if (ipcRoute != null) {
                            routeList.add(ipcRoute);
                        }
                    }
                    break;
                case PROVIDER:
                    for (String auth : ipcModule.authsOrActions()) {
                        IpcRoute ipcRoute = IpcRoute.forProvider(ipcModule.targetPackage(), null, auth, ipcModule.targetComponentClass());
                        if (ipcRoute != null) {
                            routeList.add(ipcRoute);
                        }
                    }
                    break;
                // Any other IPC type yields an empty list.
                default:
                    break;
            }
        }
        return routeList;
    }
}
