package ipc.core;

import com.heytap.mspsdk.proxy.BridgeCallback;

import java.lang.reflect.Method;

/**
 * A call route to the process that serves an interface.
 */
public interface BridgeCall {

    void setCallback(BridgeCallback callback);

    Object call(Method method, Object[] args) throws Exception;
}
