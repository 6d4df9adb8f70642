package com.dravevo.redcore.ui.view.photoview;

import android.view.View;

/**
 * Callback for when the Photo is tapped with a single tap.
 */
public interface OnViewTapListener {

    /**
     * A callback to receive where the user taps on a ImageView. You will receive a callback if
     * the user taps anywhere on the view, tapping on 'whitespace' will not be ignored.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped from the left of the ImageView, as percentage of the
     *             ImageView width. Will be 0 when tapping to the left of the Drawable (within the
     *             ImageView), and 1.0 when tapping to the right of the ImageView.
     * @param y    - where the user tapped from the top of the ImageView, as percentage of the
     *             ImageView height. Will be 0 when tapping above the Drawable (within the
     *             ImageView), and 1.0 when tapping below the Drawable.
     */
    void onViewTap(View view, float x, float y);

}
