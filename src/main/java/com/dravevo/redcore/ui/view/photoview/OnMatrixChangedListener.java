/*
 * Single-method callback that is handed a RectF each time a matrix change is reported.
 */
package com.dravevo.redcore.ui.view.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
