/*
 * Returns {width, height} in pixels, each being 80% of the default display's size.
 */
package com.dravevo.redcore.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtil {
  public static int[] getScreenDispaly(Context context){
    WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm=new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    double width=(double)dm.widthPixels;
    double height=(double)dm.heightPixels;
    // 80% of the screen size
    width= width * 0.8 ;
    height= height * 0.8 ;
    // The int casts truncate toward zero, so a 1366-pixel width gives 1366 × 0.8 = 1092.8, which
    // becomes 1092.
    int twidth=(int) width;
    int theight=(int) height;
    return new int[]{twidth,theight};
  }
}
