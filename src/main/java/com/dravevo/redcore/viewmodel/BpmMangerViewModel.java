/*
 * Reads and updates stored SWAData login records per host and forwards BPM login and cookie calls
 * to BPMRepository. Both storage methods load every record from the ObjectBox box and take the
 * first whose URL host equals the given host exactly. They do this work on the io scheduler and
 * deliver on the main thread. Passwords are stored through EncTool with the device ID as the key
 * argument.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;
import android.net.Uri;

import com.valtaren.pt.bpm.BPMRepository;
import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BpmMangerViewModel extends BaseViewModel {

    private BPMRepository bpmRepository;

    public BpmMangerViewModel(Application application) {
        super(application);

        bpmRepository = new BPMRepository(application);
    }

    public Flowable<String[]> getBpmSwaData(String host) {
        // just(1).flatMap delays the box reads until subscription, so they run on the io scheduler
        // set below.
        return Flowable.just(1).flatMap(new Function<Integer, Flowable<String[]>>() {
            @Override
            public Flowable<String[]> apply(Integer integer) throws Exception {

                Box<SWAData> swaDataBox = RStorage.getInstance().getBoxStore().boxFor(SWAData.class);
                Query<SWAData> query = swaDataBox.query().build();
                List<SWAData> swaDatas = query.find();
                SWAData swaData = null;

                // This is a linear scan of all records; the first host match wins, and the
                // comparison is case-sensitive.
                for (SWAData temp : swaDatas) {
                    Uri uri = Uri.parse(temp.url);
                    if(uri.getHost().equals(host)) {
                        swaData = temp;
                        break;
                    }
                }

                if (swaData != null) {
                    // Decrypts with the same device ID that saveBpmSwaData passes to encrypt.
                    String swaPassword = EncTool.decrypt(DeviceTool.getDevicesID(mApplication.getApplicationContext()), swaData.password);

                    // Emits [userName, password], or an empty array when no record matches the
                    // host, so callers must check the length.
                    return Flowable.just(new String[]{swaData.userName, swaPassword});
                } else {
                    return Flowable.just(new String[]{});
                }


            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    public Flowable<Boolean> saveBpmSwaData(String host, String username, String password) {

        return Flowable.just(1).flatMap(new Function<Integer, Flowable<Boolean>>() {
            @Override
            public Flowable<Boolean> apply(Integer integer) throws Exception {
                Box<SWAData> swaDataBox = RStorage.getInstance().getBoxStore().boxFor(SWAData.class);
                Query<SWAData> query = swaDataBox.query().build();
                List<SWAData> swaDatas = query.find();
                SWAData swaData = null;

                for (SWAData temp : swaDatas) {
                    Uri uri = Uri.parse(temp.url);
                    if(uri.getHost().equals(host)) {
                        swaData = temp;
                        break;
                    }
                }

                // Only an existing record for the host is updated; with no match nothing is stored
                // and false is emitted.
                if (swaData != null) {

                    // The old record is removed and a new one is put that keeps its URL, type,
                    // login type and XPath fields but has the new user name and encrypted
                    // password.
                    swaDataBox.remove(swaData);

                    String encSwaPwd = EncTool.encrypt(DeviceTool.getDevicesID(mApplication.getApplicationContext()), password);

                    swaDataBox.put(new SWAData(swaData.url, swaData.type, swaData.loginType, swaData.userNameXPath,
                            swaData.passwordXPath, swaData.loginButtonXPath, username, encSwaPwd));

                    return Flowable.just(true);

                } else {
                    return Flowable.just(false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    public Flowable<Boolean> bpmAuthUser(String bpmUserName, String bpmPassword) {
        // The flatMap re-emits each value unchanged, so callers see exactly the repository's
        // results.
        return bpmRepository.bpmAuthUser(bpmUserName, bpmPassword).flatMap(new Function<Boolean, Flowable<Boolean>>() {
            @Override
            public Flowable<Boolean> apply(Boolean aBoolean) throws Exception {
                return Flowable.just(aBoolean);
            }
        });
    }

    public Flowable<Boolean> bpmGetCookie(String bpmUserName, String bpmPassword) {
        return bpmRepository.bpmGetCookie(bpmUserName, bpmPassword).flatMap(new Function<Boolean, Flowable<Boolean>>() {
            @Override
            public Flowable<Boolean> apply(Boolean aBoolean) throws Exception {
                return Flowable.just(aBoolean);
            }
        });
    }

}
