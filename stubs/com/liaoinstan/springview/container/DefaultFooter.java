/* Stand-in for SpringView (com.liaoinstan.springview, not served by any registry): only the members this app calls. */
package com.liaoinstan.springview.container;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The "loading" strip SpringView shows at its bottom while more items load. */
public class DefaultFooter {

    private final Context mContext;

    public DefaultFooter(Context context) {
        mContext = context;
    }

    public View getView(ViewGroup parent) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
        layout.addView(progress);
        TextView text = new TextView(mContext);
        text.setText("正在加载...");
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        return layout;
    }
}
