/*
 * Callbacks a browser screen offers for launching web apps, loading home data and going home.
 */
package com.dravevo.redcore.browser;

import com.dravevo.redcore.entity.WebApp;

public interface UIController {

  void startVCRMApp(WebApp webApp);

  void loadHomeData();

  void startApp(WebApp webApp);

  void isUpgrade(String appId);

  void goHome();

  void StarTw(String url);
}
