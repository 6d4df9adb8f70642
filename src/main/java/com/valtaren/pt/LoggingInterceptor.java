package com.valtaren.pt;

/**
 * 打印请求和响应信息，与 SDK 的 com.dravevo.core.net.LoggingInterceptor 相同。
 */
public class LoggingInterceptor extends com.dravevo.core.net.LoggingInterceptor {
}
