/*
 * Runs a two-step phone verification through Net. getAuthCode requests a code for the phone number
 * given at construction. authCode sends back the code the user entered, together with a device
 * details string from DeviceInfo.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;

import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.data.DeviceInfo;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.Empty;

import io.reactivex.Flowable;

public class AuthenticationViewModel extends BaseViewModel {

    private String mPhoneNumber;

    public AuthenticationViewModel(Application application, String phoneNumber) {
        super(application);
        mPhoneNumber = phoneNumber;
    }

    public Flowable<Empty> getAuthCode() {
        return Net.getAuthCode(mPhoneNumber);
    }

    public Flowable<Empty> authCode(String authCode) {
        // Device details are gathered each time this method is called, when the Flowable is built
        // rather than when it is subscribed.
        String deviceInfo = new DeviceInfo().allInfo(mApplication.getApplicationContext());
        return Net.authCode(mPhoneNumber, authCode, deviceInfo);
    }

}
