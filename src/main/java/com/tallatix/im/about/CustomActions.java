/*
 * Takes a button to customise; the empty body leaves it unchanged.
 */
package com.tallatix.im.about;

import android.widget.Button;

public class CustomActions {

  public static void customButton(Button button) {
  }
}
