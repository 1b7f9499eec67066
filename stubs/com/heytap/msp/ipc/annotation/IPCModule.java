package com.heytap.msp.ipc.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the MSP IPC annotation (outside code): a module's IPC type, its actions or
 * authorities, and its target package and component class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface IPCModule {
    IPCType ipcType();

    String[] authsOrActions();

    String targetPackage();

    String targetComponentClass() default "";

    enum IPCType {
        ACTIVITY, SERVICE, PROVIDER
    }
}
