/*
 * Routes search input either to URL opening or to a local app search, and publishes the outcome on
 * two streams. Non-empty input that BrowserTool.isURL accepts goes out as a WebApp on the open-URL
 * stream. Any other non-empty input is run through the repository, and the rows go out on the
 * results stream.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import com.dravevo.core.model.AppGroup;
import com.dravevo.redcore.base.UserProfileViewModel;
import com.dravevo.redcore.entity.AppSearchResult;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.tools.BrowserTool;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

public class AppCenterSearchViewModel extends UserProfileViewModel {

    /**
     * New subscribers get the latest list at once; it starts as an empty list.
     */
    private BehaviorProcessor<List<AppSearchResult>> mSearchResultProcessor;
    private AppCenterSearchRepository mRepository;
    /**
     * Only subscribers present at emission receive a URL; nothing is replayed to later ones.
     */
    private PublishProcessor<WebApp> mOpenUrlProcessor;

    public AppCenterSearchViewModel(Application application, UserProfile userProfile, ArrayList<AppGroup> appGroupList) {
        super(application, userProfile);

        mSearchResultProcessor = BehaviorProcessor.createDefault(new ArrayList<>());
        mOpenUrlProcessor = PublishProcessor.create();
        mRepository = new AppCenterSearchRepository(application, appGroupList);
    }

    public Flowable<List<AppSearchResult>> getSearchResultProcessor() {
        return mSearchResultProcessor;
    }

    public Flowable<WebApp> getOpenUrlProcessor() {
        return mOpenUrlProcessor;
    }

    public void searchCommand(String key) {
        // Null or empty input is ignored and the last results stay. Whitespace-only input passes
        // this check, and the repository then trims it to an empty key, which matches every named
        // app.
        if (!TextUtils.isEmpty(key)) {
            if (BrowserTool.isURL(key)) {
                mOpenUrlProcessor.onNext(new WebApp(WebApp.TYPE_NORMAL, key, ""));
            } else {
                List<AppSearchResult> result = mRepository.query(key);

                mSearchResultProcessor.onNext(result);
            }
        }
    }

    /**
     * Pushing an empty list is how the shown results are cleared.
     */
    public void clearSearchResultCommond() {
        mSearchResultProcessor.onNext(new ArrayList<>());
    }

}
