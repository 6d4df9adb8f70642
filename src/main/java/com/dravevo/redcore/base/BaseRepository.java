package com.dravevo.redcore.base;

import android.app.Application;

/**
 * Base of the repositories behind the view models.
 */
public class BaseRepository {

    protected Application mApplication;

    public BaseRepository(Application application) {
        // Holds the Application, which lives as long as the process.
        mApplication = application;
    }
}
