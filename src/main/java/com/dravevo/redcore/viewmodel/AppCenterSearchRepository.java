/*
 * Flattens the given app groups into one app list when it is built, then turns a text query into a
 * flat list of typed rows for display. When any app name contains the key, ignoring case, the list
 * starts with a title row, one row per matched app and a divider. A title row and a web search row
 * carrying the key are always added at the end.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import com.dravevo.core.model.AppGroup;
import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseRepository;
import com.dravevo.redcore.entity.AppSearchResult;

import java.util.ArrayList;
import java.util.List;

public class AppCenterSearchRepository extends BaseRepository {

    /**
     * Filled once by the constructor and never changed afterwards; groups whose app list is null
     * or empty add nothing, and a null group list leaves it empty.
     */
    private ArrayList<AppInfo> mDataList = new ArrayList<>();

    AppCenterSearchRepository(Application application, ArrayList<AppGroup> appGroupList) {
        super(application);

        if (appGroupList != null) {
            mDataList.clear();
            for (AppGroup appGroup : appGroupList) {
                if (appGroup.appInfos != null && appGroup.appInfos.size() > 0)
                    mDataList.addAll(appGroup.appInfos);
            }
        }
    }

    public List<AppSearchResult> query(String key) {
        List<AppSearchResult> result = new ArrayList<>();

        ArrayList<AppInfo> localResult = new ArrayList<>();

        // The key must not be null. It is trimmed and lowercased, so " Mail " becomes "mail" and
        // matches a name like "MyMail"; a key that is blank after trimming matches every app with
        // a name, because contains("") is true.
        key = key.trim().toLowerCase();
        for (AppInfo appInfo : mDataList) {
            String name = appInfo.name;
            // Apps with a null or empty name are never matched.
            if(!TextUtils.isEmpty(name) && name.toLowerCase().contains(key)) {
                localResult.add(appInfo);
            }
        }

        if (localResult.size() > 0) {
            result.add(generateTitleTypeResult(mApplication.getString(R.string.local_search)));
            for(AppInfo appInfo : localResult) {
                AppSearchResult localSearchResult = new AppSearchResult();
                localSearchResult.type = AppSearchResult.TYPE_LOCAL_APP;
                localSearchResult.appInfo = appInfo;
                // Rows carry the trimmed, lowercased key, not the raw input.
                localSearchResult.searchKey = key;
                result.add(localSearchResult);
            }
            AppSearchResult localSeparator = new AppSearchResult();
            localSeparator.type = AppSearchResult.TYPE_DIVIDER;
            result.add(localSeparator);
        }

        // This section is added on every call, so the result is never empty; with no local match
        // it is exactly two rows, a title and the web search row.
        result.add(generateTitleTypeResult(mApplication.getString(R.string.baidu_search)));
        AppSearchResult baiduSearchResult = new AppSearchResult();
        baiduSearchResult.type = AppSearchResult.TYPE_BAIDU_SEARCH;
        baiduSearchResult.searchKey = key;
        result.add(baiduSearchResult);

        return result;
    }

    /**
     * The parameter is the display title of the header row, not a search key.
     */
    private AppSearchResult generateTitleTypeResult(String key) {
        AppSearchResult result = new AppSearchResult();
        result.type = AppSearchResult.TYPE_TITLE;
        result.title = key;
        return result;
    }

}
