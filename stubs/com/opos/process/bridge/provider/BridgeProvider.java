package com.opos.process.bridge.provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the other process behind the process bridge (outside code): it serves the targets
 * registered for each interface and runs the calls the clients send.
 */
public final class BridgeProvider {
    private static final Map<String, Object> TARGETS = new ConcurrentHashMap<>();

    public static void register(Class<?> iface, Object target) {
        TARGETS.put(iface.getName(), target);
    }

    public static Object invoke(Class<?> iface, Method method, Object[] args) throws BridgeException {
        Object target = TARGETS.get(iface.getName());
        if (target == null) {
            throw new BridgeException("nothing serves " + iface.getName(), BridgeException.CODE_NO_TARGET);
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new BridgeException(String.valueOf(e.getCause()), BridgeException.CODE_TARGET_FAILED);
        } catch (IllegalAccessException e) {
            throw new BridgeException(e.toString(), BridgeException.CODE_TARGET_FAILED);
        }
    }
}
