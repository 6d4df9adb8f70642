/*
 * Callback contract a host object implements, covering navigation, the loading indicator, the file
 * chooser and stored-file operations, plus getters that return user and login strings.
 */
package com.dravevo.core.net;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface JsCallBack {
  void exitLogin();

  void ftpFilePreview(String fileName);

  boolean deleteFtpFile(String fileName);

  void goBack();

  void showLoading();

  void hideLoading();

  void onShowFileChooser(ValueCallback<Uri[]> callback);

  void ihrMenuUrl(String url);

  String getUserName();

  String getBpmUserName();

  String getLoginInfo();
}
