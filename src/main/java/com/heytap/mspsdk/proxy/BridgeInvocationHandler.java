/*
 * Handles every call on a proxy. It builds an InvocationContext, runs it through an interceptor
 * chain that ends in either a local call or a bridge call, and maps failures to SDK exception
 * types. The target is either an interface Class, which selects the bridge path, or a local
 * object. The bridge client is created lazily and cached for the handler's lifetime, and
 * ApiProxy.destroy reads it to release the bridge.
 */
package com.heytap.mspsdk.proxy;

import android.os.Bundle;
import android.os.Parcelable;

import com.heytap.mspsdk.core.BridgeFactory;
import com.heytap.mspsdk.core.MspEnv;
import com.heytap.mspsdk.core.SdkConfig;
import com.heytap.mspsdk.event.EventCallback;
import com.heytap.mspsdk.event.EventData;
import com.heytap.mspsdk.exception.MspBridgeWrapException;
import com.heytap.mspsdk.exception.MspProxyException;
import com.heytap.mspsdk.exception.MspSdkException;
import com.heytap.mspsdk.exception.MspUnHandledException;
import com.heytap.mspsdk.interceptor.Chain;
import com.heytap.mspsdk.interceptor.InterceptorChain;
import com.heytap.mspsdk.log.MspLog;
import com.opos.process.bridge.provider.BridgeException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import ipc.core.BridgeCall;

public class BridgeInvocationHandler implements InvocationHandler {

    public final Parcelable parcelable;

    public final Bundle clientCaller;
    public final Object target;
    public final EventCallback eventCallback;
    /**
     * Null until createBridgeClient first succeeds.
     */
    public BridgeCall bridgeClient;

    public final ApiProxy apiProxy;

    /**
     * target holds either an interface Class or a local instance; invoke and createBridgeClient
     * branch on which it is.
     */
    public BridgeInvocationHandler(ApiProxy apiProxy, Object target, Parcelable parcelable, Bundle clientCaller, EventCallback eventCb) {
        this.apiProxy = apiProxy;
        this.target = target;
        this.eventCallback = eventCb;
        this.parcelable = parcelable;
        this.clientCaller = clientCaller;
    }

    public Parcelable getParcelable() {
        return this.parcelable;
    }

    /**
     * 创建bridge实例
     *
     * @param config SdkConfig
     * @return BridgeCall
     */
    public BridgeCall createBridgeClient(SdkConfig config, Bundle clientCaller) {

        // After the first call, the config and clientCaller passed later are ignored, as is the
        // callback built from them.
        if (bridgeClient != null) {
            return bridgeClient;
        }

        Class<?> clazz = null;
        if (target instanceof Class) {
            clazz = (Class<?>) target;
        }
        // A handler wrapping a local instance reaches this check and fails with code 2007.
        if (clazz == null || !clazz.isInterface()) {
            throw new MspSdkException(2007, "target is not a interface class");
        }

        bridgeClient = BridgeFactory.create(MspEnv.getInstance().getContext(), clazz, getParcelable(), clientCaller);
        // The callback keeps the config from the first creation.
        bridgeClient.setCallback(new BridgeCallback(config));
        return bridgeClient;
    }

    public BridgeCall getBridgeClient() {
        return bridgeClient;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // hashCode and equals are answered here, so the proxy can serve as a key in ApiProxy's
        // handler map. Other Object methods, such as toString, go through the chain.
        if (method.getDeclaringClass() == Object.class) {
            if ("hashCode".equals(method.getName())) {
                // Each proxy has its own handler, so this hash matches identity equality.
                return hashCode();
            } else if ("equals".equals(method.getName())) {
                // A proxy equals only itself: each proxy has a handler of its own.
                return args.length > 0 && proxy == args[0];
            }
        }

        try {
            // Without a callback, a default event data object still records the call's events.
            EventData eventData = eventCallback != null ? eventCallback.createEventData() : new EventCallback.DefaultEventData();
            eventData.start();

            // 获取配置
            SdkConfig config = SdkConfig.getInstance(MspEnv.getInstance().getContext());

            // 初始化请求上下文
            InvocationContext invocationContext = new InvocationContext(this.target, method, args, config, this.clientCaller, eventData);
            invocationContext.markEvent("invokeStart");

            // Order matters: StartInterceptor runs first, the optional process and proxy filters
            // follow, and exactly one terminal invoker is added last.
            List interceptorList = new LinkedList<>();
            // 添加 StartInterceptor 拦截器
            interceptorList.add(new StartInterceptor());

            // Both the instance config and the static process flag must be on for the two filters
            // to join.
            if (config.isLocalInvokeEnabled() && SdkConfig.isProcessInterceptEnabled()) {
                // 添加 ProcessInterceptor 拦截器
                interceptorList.add(new ProcessInterceptor());

                // 添加 代理 拦截器
                interceptorList.add(new ApiProxyFilter(this.apiProxy));
            }

            // 添加最终执行调用的拦截器
            if (config.isLocalInvokeEnabled()
                    && !(target instanceof Class)) {
                interceptorList.add(new LocalInvokeInterceptor());
            } else {
                interceptorList.add(new BridgeInvokeInterceptor(this));
            }

            // Index 0 starts the chain at StartInterceptor.
            Chain chain = new InterceptorChain<>(interceptorList, 0, invocationContext);
            invocationContext.markEvent("chainProceedStart");
            Object ret = chain.proceed(invocationContext);
            // On an exception this end mark is skipped.
            invocationContext.markEvent("chainProceedEnd");
            return ret;
        } catch (Throwable e) {
            // Every failure is logged before it is mapped.
            MspLog.e(e);

            // UnHandledException 转换
            if (e instanceof MspProxyException) {
                // For an MspProxyException, its cause decides the type. A BridgeException becomes
                // MspBridgeWrapException with the bridge's code, an MspSdkException is rethrown as
                // is, and anything else is wrapped. With no cause, it falls through to the checks
                // below.
                Throwable t = e.getCause();

                if (t != null) {
                    if (t instanceof BridgeException) {
                        // bridge 异常
                        throw new MspBridgeWrapException(t.getMessage(), t, ((BridgeException) t).getCode());
                    } else if (t instanceof MspSdkException) {
                        // sdk 异常
                        throw t;
                    } else {
                        // 未处理异常
                        throw new MspUnHandledException(t);
                    }
                }
            }

            // sdk 异常
            if (e instanceof MspSdkException) {
                // SDK exceptions pass through unchanged; everything else becomes
                // MspUnHandledException.
                throw e;
            }

            throw new MspUnHandledException(e);
        }
    }
}
