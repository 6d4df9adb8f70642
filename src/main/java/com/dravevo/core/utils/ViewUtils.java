/*
 * Searches a view hierarchy depth-first and returns the first TextureView it meets.
 */
package com.dravevo.core.utils;

import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图查找
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * 在视图树中找第一个 TextureView（Crosswalk 内核把页面画在其中），没有时返回 null
     */
    public static TextureView findXWalkTextureView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Each child is tested before its subtree is searched. With children [FrameLayout
            // holding TextureView A, TextureView B], the result is A.
            if (child instanceof TextureView) {
                return (TextureView) child;
            }
            if (child instanceof ViewGroup) {
                TextureView found = findXWalkTextureView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
