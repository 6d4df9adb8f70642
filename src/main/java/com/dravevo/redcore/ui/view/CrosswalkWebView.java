/*
 * Subclasses the platform WebView without adding behavior, keeping only its programmatic and
 * layout constructors.
 */
package com.dravevo.redcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CrosswalkWebView extends WebView {
    public CrosswalkWebView(Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this two-argument constructor when the view is declared in an XML
     * layout.
     */
    public CrosswalkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
