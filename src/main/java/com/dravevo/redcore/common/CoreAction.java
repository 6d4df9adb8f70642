/*
 * Callbacks for page URL, title, load progress, back/forward limits and exitRpaLogin.
 */
package com.dravevo.redcore.common;

public interface CoreAction {

  void setAddressBarUrl(String url);

  void onReceivedTitle(String title);

  void updateProgress(int progress);

  void canNotBack();

  void canNotForward();

  void exitRpaLogin();
}
