package com.tallatix.im.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A drop-down popup around a content view, built with PopupWindowBuilder. It closes on a touch
 * outside it, on back, or after a tap inside it.
 */
public class CustomPopWindow {

    private int mWidth;
    private int mHeight;
    private View mContentView;
    private PopupWindow mPopupWindow;

    private CustomPopWindow() {
    }

    /**
     * Shows the popup below the anchor, moved by the offsets (pixels).
     */
    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // With no popup built or no anchor, nothing is shown, and the call still returns this for
        // chaining.
        if (mPopupWindow != null && anchor != null) {
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        }
        return this;
    }

    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private CustomPopWindow build() {
        // A content view can only have one parent: take it off a popup built earlier.
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        // A size of 0 (for example the measured size of a view that was never measured) means
        // "as big as the content".
        int width = mWidth > 0 ? mWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = mHeight > 0 ? mHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopupWindow = new PopupWindow(mContentView, width, height);
        // Focus lets the back key reach the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // A background is needed for outside touches and back to close the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Like a menu, it closes once something in it has been tapped; the close is posted so
        // the tapped item's click runs first.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lifting counts as a tap; down and move events are left alone.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
                // Returning false passes the touch on, so the content view still gets its click.
                return false;
            }
        });
        return this;
    }

    /**
     * Each builder holds one CustomPopWindow, and create builds its PopupWindow from the values
     * set so far.
     */
    public static class PopupWindowBuilder {
        private final CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow();
        }

        /**
         * Width and height in pixels; 0 means wrap the content.
         */
        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            return this;
        }

        public CustomPopWindow create() {
            if (mCustomPopWindow.mContentView == null) {
                throw new IllegalStateException("CustomPopWindow needs a content view");
            }
            return mCustomPopWindow.build();
        }
    }
}
