package com.dravevo.redcore.viewmodel;

import android.app.Application;

import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.User;

import io.reactivex.Flowable;

/**
 * Supplies the signed-in user shown in the user header of the unlock screens (splash auth and
 * fingerprint auth).
 */
public class UserHeaderViewModel extends BaseViewModel {

    public UserHeaderViewModel(Application application) {
        super(application);
    }

    /**
     * Reads the stored user when subscribed, on the subscriber's thread. With no stored user
     * (logged out) the Flowable completes without an item, so the header keeps its defaults.
     */
    public Flowable<User> queryUserInfo() {
        return Flowable.defer(() -> {
            // Only the first User the unordered query finds is shown, so with several stored users
            // the choice follows the box's default order.
            User user = RStorage.getInstance().getBoxStore().boxFor(User.class).query().build().findFirst();
            return user == null ? Flowable.<User>empty() : Flowable.just(user);
        });
    }
}
