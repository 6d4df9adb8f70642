package com.dravevo.redcore.base;

import android.app.Application;

import io.reactivex.processors.PublishProcessor;

/**
 * Base of the view models, which the pages create themselves; mLoadingProcessor tells the page
 * when to show (true) or hide (false) its loading indicator.
 */
public class BaseViewModel {

    protected Application mApplication;

    /**
     * No replay: a page that subscribes late misses earlier values and must choose its initial
     * loading state itself.
     */
    protected PublishProcessor<Boolean> mLoadingProcessor = PublishProcessor.create();

    public BaseViewModel(Application application) {
        mApplication = application;
    }

    public PublishProcessor<Boolean> getLoadingProcessor() {
        return mLoadingProcessor;
    }
}
