package com.dravevo.redcore.viewmodel;

import android.app.Application;

import com.dravevo.redcore.base.UserProfileViewModel;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.LoginInfo;
import com.dravevo.redcore.entity.UserProfile;

import io.reactivex.Completable;
import io.reactivex.Flowable;

/**
 * Checks the old password against the stored login and changes it on the server.
 */
public class ModifyPasswordViewModel extends UserProfileViewModel {

    private LoginRepository mLoginRepository;

    public ModifyPasswordViewModel(Application application, UserProfile userProfile) {
        super(application, userProfile);
        mLoginRepository = new LoginRepository(application);
    }

    /**
     * The stored login password, decrypted; null when no login is stored.
     */
    public String queryPassword() {
        LoginInfo loginInfo = mLoginRepository.queryLoginInfo();
        return loginInfo == null ? null : loginInfo.password;
    }

    /**
     * Sends the change for the current user. Once the server accepts it, the stored login is
     * saved again with the new password, so automatic login keeps working; on an error nothing
     * local changes.
     */
    public Completable modifyPassword(String oldPassword, String newPassword) {
        // Deferred so a missing profile reaches the error consumer instead of the caller.
        return Completable.fromPublisher(Flowable.defer(() ->
                Net.modifyPassword(getUserProfile().user.userID, oldPassword, newPassword))
                .doOnNext(empty -> {
                    // The stored login is read again on success, so its current user name is kept.
                    // If no login is stored by then, nothing is saved.
                    LoginInfo loginInfo = mLoginRepository.queryLoginInfo();
                    if (loginInfo != null) {
                        // The save runs only for an emitted item. A call that completes without
                        // one leaves the stored password unchanged.
                        mLoginRepository.saveLoginInfo(loginInfo.userName, newPassword);
                    }
                }));
    }
}
