package com.dravevo.redcore.base;

import android.content.Context;
import android.content.res.Configuration;

/**
 * A page whose layout does not follow the system font size: text is laid out at font scale 1.
 */
public class FixActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // A copy, so the configuration of newBase's resources is left unchanged.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        // At 1 already, newBase is passed through without a new context.
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f;
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }
}
