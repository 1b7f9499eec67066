package ipc.core;

import android.text.TextUtils;

/**
 * Where an IPC call goes: an intent action (activities and services) or a provider authority, in
 * the target package, with the target component's class when it is known.
 */
public class IpcRoute {
    public static final int TYPE_INTENT = 1;
    public static final int TYPE_PROVIDER = 2;

    public final int type;
    public final String targetPackage;
    public final String targetProcess;
    public final String actionOrAuthority;
    public final String componentClass;

    private IpcRoute(int type, String targetPackage, String targetProcess, String actionOrAuthority,
                     String componentClass) {
        this.type = type;
        this.targetPackage = targetPackage;
        this.targetProcess = targetProcess;
        this.actionOrAuthority = actionOrAuthority;
        this.componentClass = componentClass;
    }

    /**
     * Null for an empty action, which reaches nothing.
     */
    public static IpcRoute forActivity(String targetPackage, String targetProcess, String action,
                                       String componentClass) {
        return TextUtils.isEmpty(action) ? null
                : new IpcRoute(TYPE_INTENT, targetPackage, targetProcess, action, componentClass);
    }

    /**
     * Null for an empty authority, which reaches nothing.
     */
    public static IpcRoute forProvider(String targetPackage, String targetProcess, String authority,
                                       String componentClass) {
        return TextUtils.isEmpty(authority) ? null
                : new IpcRoute(TYPE_PROVIDER, targetPackage, targetProcess, authority, componentClass);
    }
}
