/*
 * Builds its content in code: a vertical, centred LinearLayout holding one wrap-content grey
 * TextView with the no-data string. All three constructors end in the last one, so the text is
 * added whether the view is created in code or inflated from XML.
 */
package com.dravevo.redcore.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravevo.redcore.R;

/**
 * Placeholder shown in place of an empty list: a centred "no data" text. Callers only show or
 * hide it.
 */
public class EmptyView extends LinearLayout {

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TextView textView = new TextView(context);
        textView.setText(R.string.empty_view_no_data);
        // Scaled pixels, so the size follows the user's font setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(0xFF999999);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
