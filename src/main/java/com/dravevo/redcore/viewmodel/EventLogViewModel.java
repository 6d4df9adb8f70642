/*
 * Passes event-log upload, IP location lookup and client IP lookup straight to Net, and returns
 * each Flowable unchanged. The profile given at construction can be replaced through
 * setUserProfile.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;

import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.EventLogResp;
import com.dravevo.redcore.entity.Location;
import com.dravevo.redcore.entity.UserProfile;

import io.reactivex.Flowable;

public class EventLogViewModel extends BaseViewModel {

    private UserProfile mUserProfile;
    private String mDeviceID;

    public EventLogViewModel(Application application, UserProfile userProfile) {
        super(application);

        mUserProfile = userProfile;
    }

    public Flowable<EventLogResp> uploadEventLog(String companyId, String userId, String deviceInfo, String clientLocation, String events) {
        // The company, user, device and location values all come from the caller, not from the
        // stored profile.
        return Net.uploadEventLog(companyId, userId, deviceInfo, clientLocation, events);
    }

    public Flowable<Location> getLocation(String ip) {
        return Net.getLocation(ip);
    }

    public Flowable<String> getClientIP(String url) {
        return Net.getClientIP(url);
    }

    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
    }
}
