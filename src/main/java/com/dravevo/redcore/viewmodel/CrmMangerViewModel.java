/*
 * Checks CRM credentials through CRMRepository and passes each result on. When a result is true,
 * it stores the credentials through PTUtils first.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;

import com.valtaren.pt.PTUtils;
import com.valtaren.pt.crm.CRMRepository;
import com.dravevo.redcore.base.BaseViewModel;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

public class CrmMangerViewModel extends BaseViewModel {

    private CRMRepository crmRepository;

    public CrmMangerViewModel(Application application) {
        super(application);

        crmRepository = new CRMRepository(application);
    }

    public Flowable<Boolean> vertifyCrm(String crmUserName, String crmPassword) {
        // Saving happens inside the flatMap, so it runs only when the stream is subscribed and on
        // whatever thread the repository emits.
        return crmRepository.crmVerifyUserLogin(crmUserName, crmPassword).flatMap(new Function<Boolean, Flowable<Boolean>>() {
            @Override
            public Flowable<Boolean> apply(Boolean aBoolean) throws Exception {
                // The credentials are saved only when the verification result is true.
                if (aBoolean) {
                    PTUtils.saveCrmUserInfo(mApplication, crmUserName, crmPassword);
                }
                return Flowable.just(aBoolean);
            }
        });

    }

}
