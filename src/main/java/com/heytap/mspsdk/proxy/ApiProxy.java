/*
 * Creates reflective proxies whose calls run through BridgeInvocationHandler, and releases the
 * bridge resources behind them. A proxy built from an interface class is recorded in a weak
 * proxy-to-handler map, so destroy can later find its handler and release that handler's bridge
 * client. A proxy that wraps a local instance is not recorded. destroy also accepts service or
 * bridge clients directly. The latch map and lock object are only handed out through getters here.
 */
package com.heytap.mspsdk.proxy;

import android.os.Bundle;
import android.os.Parcelable;

import com.heytap.mspsdk.event.EventCallback;
import com.heytap.mspsdk.exception.MspUnHandledException;
import com.heytap.mspsdk.log.MspLog;
import com.opos.process.bridge.client.BaseServiceClient;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import ipc.core.BridgeCall;
import ipc.core.BridgeClient;

public class ApiProxy {

    /**
     * Latches keyed by a Long id; this class only exposes the map through getLatchMap.
     */
    public final ConcurrentHashMap<Long, CountDownLatch> latches = new ConcurrentHashMap<>();
    /**
     * Weak keys drop an entry once its proxy is unreachable, without calling release. Lookups use
     * the proxy's own hashCode and equals, which BridgeInvocationHandler answers with the
     * handler's hash and identity.
     */
    public final Map<Object, BridgeInvocationHandler> handlers = Collections.synchronizedMap(new WeakHashMap<>());
    public final Object lock = new Object();

    /**
     * 单例实现
     *
     * @return 实例
     */
    public static ApiProxy getInstance() {
        return ApiProxyHolder.getInstance();
    }

    /**
     * 创建一个新的代理
     *
     * @param clazz        接口
     * @param parcelable   调用绑定的参数
     * @param clientCaller 调用方信息
     * @return 代理
     */
    public <T> T create(Class<T> clazz, Parcelable parcelable, Bundle clientCaller) {
        // Same as createWithEvent with no event callback.
        return createWithEvent(clazz, null, parcelable, clientCaller);
    }

    /**
     * 创建一个新的代理
     *
     * @param clazz        接口
     * @param eventCb      事件回调，通过该回调实现事件追踪
     * @param params       API调用方法绑定的参数，可以为 null
     * @param clientCaller 调用方信息
     * @return 代理
     */
    public final <T> T createWithEvent(Class<T> clazz, EventCallback eventCb, Parcelable params, Bundle clientCaller) {
        // A null target sends newProxy down the interface-class branch.
        return newProxy(null, clazz, eventCb, params, clientCaller);
    }

    /**
     * 本地实例动态代理
     *
     * @param target 本地实例
     * @param eventCb 回调
     * @return 代理
     */
    public <T> T wrap(T target, EventCallback eventCb) {
        // A null class selects the local-instance branch; no bound parameters or caller info are
        // passed.
        return newProxy(target, null, eventCb, null,null);
    }


    /**
     * 模块销毁
     */
    public void destroy(Object obj) {
        if (obj == null) {
            return;
        }
        try {
            // client
            if (obj instanceof BaseServiceClient) {
                BaseServiceClient serviceClient = (BaseServiceClient) obj;
                // The order of checks matters: service client first, then bridge client, and only
                // then a proxy lookup.
                serviceClient.destroyClient();
                return;
            }
            // bridge
            if (obj instanceof BridgeClient) {
                BridgeClient client = (BridgeClient) obj;
                client.release();
                return;
            }

            // proxy
            BridgeInvocationHandler handler = handlers.remove(obj);
            // Only interface-class proxies are in the map. Their bridge client stays null until
            // the first call creates it, so destroying an unused proxy only removes its entry.
            if (handler != null) {
                BridgeCall bridgeCall = handler.getBridgeClient();
                if (bridgeCall instanceof BridgeClient) {
                    BridgeClient client = (BridgeClient) bridgeCall;
                    client.release();
                }
            }
        } catch (Throwable e) {
            // Errors are swallowed and logged as a warning, so destroy never throws.
            MspLog.w("ApiProxy", e.getMessage());
        }
    }

    /**
     * 创建一个新的动态代理
     *
     * @param target       本地实例，为 null 时使用 clazz
     * @param clazz        代理 Service 的 接口
     * @param eventCb      事件回调，通过该回调实现事件追踪
     * @param params       API调用方法绑定的参数，可以为 null
     * @param clientCaller 调用方信息
     * @return 代理实例
     */
    public <T> T newProxy(Object target, Class<T> clazz, EventCallback eventCb, Parcelable params, Bundle clientCaller) {
        if (target == null && clazz == null) {
            // Thrown before the try block, so it reaches the caller unwrapped.
            throw new RuntimeException("The instance of 'target' and 'class' is null");
        }

        try {
            BridgeInvocationHandler handler = null;
            Class<?> proxyInterface;
            Class<?> targetClass;

            // 是bridge的代理
            if (clazz != null) {
                // Here the handler's target is the Class object itself. BridgeInvocationHandler
                // uses that to pick the bridge path.
                handler = new BridgeInvocationHandler(this, clazz, params, clientCaller, eventCb);
                proxyInterface = clazz;
                targetClass = proxyInterface;
            } else {
                targetClass = target.getClass();

                // getInterfaces lists only interfaces declared directly on the target's class, not
                // those inherited from superclasses.
                Class<?>[] declaredClasses = target.getClass().getInterfaces();
                if (declaredClasses != null && declaredClasses.length > 0) {
                    MspLog.iIgnore("ApiProxy", "interfaces length " + declaredClasses.length);
                    for (Class<?> declaredClass : declaredClasses) {
                        MspLog.iIgnore("ApiProxy", "interfaces clazz name is " + declaredClass.getSimpleName());
                    }
                    // Only the first interface is proxied: for a class implementing A and B, the
                    // proxy implements A only.
                    proxyInterface = declaredClasses[0];
                } else {
                    // Thrown inside the try block, so the caller receives it wrapped in
                    // MspUnHandledException.
                    throw new RuntimeException("The instance of 'target' doesn't implement an interface, please add 'makeInterface=true' at your moudle's BridgeTarget annotation");
                }
                // 是本地注册的实例代理
                handler = new BridgeInvocationHandler(this, target, params, clientCaller, eventCb);
            }
            // The proxy uses the class loader of the interface class, or of the local target's
            // class in the wrap branch.
            Object proxy = Proxy.newProxyInstance(
                    targetClass.getClassLoader(), new Class[]{proxyInterface}, handler
            );

            if (clazz != null) {
                // 记录代理对应的 handler，供 destroy 释放 bridge
                handlers.put(proxy, handler);
            }
            return (T) proxy;
        } catch (Throwable e) {
            // Every failure here, including the RuntimeException above, is wrapped.
            throw new MspUnHandledException(e);
        }
    }

    /**
     * Exposes the shared lock object; no code in this class synchronizes on it.
     */
    public Object getLock() {
        return lock;
    }

    public ConcurrentHashMap<Long, CountDownLatch> getLatchMap() {
        return latches;
    }


    /**
     * 单例持有类
     */
    public static class ApiProxyHolder {
        /**
         * Created once when the holder class is first used.
         */
        public static final ApiProxy INSTANCE = new ApiProxy();

        /**
         * 单例实现
         *
         * @return 实例
         */
        public static ApiProxy getInstance() {
            return INSTANCE;
        }
    }
}
