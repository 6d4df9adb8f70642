/*
 * Holds no state or behaviour of its own; it only passes the Application to BaseViewModel.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;

import com.dravevo.redcore.base.BaseViewModel;

public class BrowserViewModel extends BaseViewModel {

    public BrowserViewModel(Application application) {
        super(application);
    }

}
