/*
 * Integer codes for the three states of a gesture point: normal, selected, and wrong input.
 */
package com.dravevo.redcore.ui.view.gesture;

public class Constants {

    /**
     * 手势无问题
     */
    public static final int POINT_STATE_NORMAL = 0;

    /**
     * 手势选中状态
     */
    public static final int POINT_STATE_SELECTED = 1;

    /**
     * 密码输错状态
     */
    public static final int POINT_STATE_WRONG = 2;
}
