package com.dravevo.core.common.bridge.inter;

/**
 * 功能描述: 方法调用完成之后回调JS的方法
 */
public interface JsCallback {
    /**
     * 在执行完响应方法之后会调用JS的回调处理
     *
     * @param data java处理的结果
     */
    void onCallback(String data);
}
