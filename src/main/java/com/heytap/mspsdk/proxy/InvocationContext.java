package com.heytap.mspsdk.proxy;

import android.os.Bundle;

import com.heytap.mspsdk.core.SdkConfig;
import com.heytap.mspsdk.event.EventData;
import com.heytap.mspsdk.log.MspLog;

import java.lang.reflect.Method;

/**
 * One call through a proxy: its target (a local instance or the interface class), method,
 * arguments, settings, caller and event record.
 */
public class InvocationContext {
    public final Object target;
    public final Method method;
    public final Object[] args;
    public final SdkConfig config;
    public final Bundle clientCaller;
    public final EventData eventData;

    public InvocationContext(Object target, Method method, Object[] args, SdkConfig config, Bundle clientCaller,
                             EventData eventData) {
        this.target = target;
        this.method = method;
        this.args = args;
        this.config = config;
        this.clientCaller = clientCaller;
        this.eventData = eventData;
    }

    public void markEvent(String event) {
        MspLog.iIgnore("InvocationContext", method.getName() + " " + event);
    }
}
