/*
 * Route filtering hooks that return their input unchanged and read neither context.
 */
package ipc.core;

import android.content.Context;

import java.util.List;

final public class RouteFilters {

    public static List filterRoutes(IpcCallContext callContext, Context context, List routes) {
        // The same list instance is returned, so a null input gives null.
        return routes;
    }

    public static IpcRoute filterRoute(IpcCallContext callContext, Context context, IpcRoute ipcRoute) {
        return ipcRoute;
    }
}
