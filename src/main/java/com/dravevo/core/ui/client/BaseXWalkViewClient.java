/*
 * Replaces the Chromium network error text of a failed load with a Chinese message for the user
 * before the default WebViewClient handling receives it; unlisted descriptions pass through
 * unchanged.
 */
package com.dravevo.core.ui.client;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevo.core.utils.NetUtils;

/**
 * 基础webview client，转换加载错误描述
 */
class BaseXWalkViewClient extends WebViewClient {
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		switch (description) {
			case "net::ERR_FILE_NOT_FOUND":
				description = "文件不存在";
				break;
			case "net::ERR_CACHE_READ_FAILURE":
				description = "缓存读取失败";
				break;
			case "net::ERR_CONNECTION_TIMED_OUT":
				description = "网络请求超时";
				break;
			case "net::ERR_NAME_NOT_RESOLVED":
				// A name-resolution failure is blamed on the device when no network is available
				// and on the server otherwise.
				if (!NetUtils.isNetworkAvailable(view.getContext())) {
					description = "网络不可用，请检查网络";
				}else {
					description = "域名解析失败，请检查服务器";
				}
				break;
			case "net::ERR_UNKNOWN_URL_SCHEME":
				description = "网页载入失败";
				break;
			case "net::ERR_ADDRESS_UNREACHABLE":
				description = "无法连接到服务器";
				break;
			case "net::ERR_PROXY_CONNECTION_FAILED":
				description = "代理连接失败";
				break;
			case "net::ERR_EMPTY_RESPONSE":
				description = "服务器已断开连接，且未发送任何数据";
				break;
			default:
				break;
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * The default WebViewClient handling cancels the load on a certificate error.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
		super.onReceivedSslError(view, handler, sslError);
	}
}
