/*
 * Extends the library's IdSupplier with a lifecycle: request identifiers through a listener,
 * report whether they are supported, then release resources.
 */
package app.ids;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public interface DeviceIdSupplier extends IdSupplier {

    /**
     * 初始化并请求id
     *
     * @param listener 接收id结果的监听器
     */
    void requestIds(IIdentifierListener listener);

    /**
     *
     * @return 返回id支持情况
     */
    boolean isAvailable();

    /*
     * 释放相关资源。
     */
    void release();
}
