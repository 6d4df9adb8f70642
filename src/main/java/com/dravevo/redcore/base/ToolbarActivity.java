package com.dravevo.redcore.base;

import android.support.v7.widget.Toolbar;

import com.dravevo.redcore.R;

/**
 * A page with its own toolbar; the toolbar's back arrow acts as the back key.
 */
public class ToolbarActivity extends FixActivity {

    /**
     * Callers set the title on the toolbar themselves afterwards.
     */
    protected void initToolBar(Toolbar toolbar) {
        // The support library's own back arrow; only the icon and its click are set here, not the
        // title.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Goes through onBackPressed, so the pages' own onBackPressed and finish (which set their
        // results) run as with the back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
