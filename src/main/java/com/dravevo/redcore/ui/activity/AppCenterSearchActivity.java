/*
 * Builds a search view model from the user profile and app groups in the intent, then passes the
 * keyboard's search action into it. Result lists come back through the view model's search-result
 * stream into the list adapter, and an address comes back through its open-url stream. A tapped
 * local app, a tapped web-search row or an opened address each end in finishWith, which returns
 * the choice to the caller and closes the screen.
 */
package com.dravevo.redcore.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.core.model.AppGroup;
import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.base.UserProfileIntentBuilder;
import com.dravevo.redcore.entity.AppSearchResult;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.tools.BrowserTool;
import com.dravevo.redcore.ui.adapter.SearchResultListAdapter;
import com.dravevo.redcore.ui.view.TextWatcherAdapter;
import com.dravevo.redcore.viewmodel.AppCenterSearchViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * The app centre's search (HomeFragment, request 256). The key typed is searched for on the
 * keyboard's search key: the app centre's apps whose name holds it, and a web search of it; an
 * address is opened at once. The app, search or address chosen goes back as a WebApp under
 * "search.result.tab".
 */
public class AppCenterSearchActivity extends ToolbarActivity implements SearchResultListAdapter.OnItemClick {
    /**
     * The caller reads the chosen WebApp under this key from the result intent.
     */
    public static final String EXTRA_SEARCH_RESULT = "search.result.tab";
    /**
     * Private because only AppCenterSearchIntentBuilder.setAppGroups writes it and only onCreate
     * reads it.
     */
    private static final String EXTRA_APP_GROUPS = "extra.app.groups";

    private AppCenterSearchViewModel mViewModel;
    private SearchResultListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_center_search);
        new StatusBarColorManager(this).setStatusBarColor(getResources().getColor(R.color.white), false, false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initToolBar(toolbar);

        // Both extras come from the builder: the profile from UserProfileIntentBuilder and the
        // groups from setAppGroups. They are handed to the view model, which runs every search.
        UserProfile userProfile = getIntent().getParcelableExtra(UserProfileIntentBuilder.EXTRA_USER_PROFILE);
        ArrayList<AppGroup> appGroups = getIntent().getParcelableArrayListExtra(EXTRA_APP_GROUPS);
        mViewModel = new AppCenterSearchViewModel(getApplication(), userProfile, appGroups);

        mAdapter = new SearchResultListAdapter(this, this);
        RecyclerView recyclerView = findViewById(R.id.rcv_search_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        EditText keyView = findViewById(R.id.et_search_key);
        // A search runs only on the keyboard's search key, not on each keystroke. Returning false
        // for any other action leaves that action to the editor's default handling.
        keyView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mViewModel.searchCommand(keyView.getText().toString());
                return true;
            }
            return false;
        });
        keyView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field clears the list, while other edits leave the shown results
                // until the next search.
                if (TextUtils.isEmpty(s)) {
                    mViewModel.clearSearchResultCommond();
                }
            }
        });

        // Results are moved to the main thread before the adapter is touched. notifyData replaces
        // the adapter's data, then notifyDataSetChanged redraws every row.
        mDisposable.add(mViewModel.getSearchResultProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    mAdapter.notifyData(results);
                    mAdapter.notifyDataSetChanged();
                }));
        // An address emitted by the view model is returned at once, without waiting for a list
        // tap.
        mDisposable.add(mViewModel.getOpenUrlProcessor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finishWith));
    }

    @Override
    public void onItemClick(View v, AppSearchResult result) {
        // A local app's fields are copied one by one into a WebApp. A result of any other type
        // matches neither branch, so the tap does nothing and the screen stays open.
        if (result.type == AppSearchResult.TYPE_LOCAL_APP) {
            AppInfo app = result.appInfo;
            finishWith(new WebApp(app.type, app.appId, app.appUrl, app.name, app.iconUrl, app.description,
                    app.pmaId, app.packageUrl, app.version, app.groupName));
        } else if (result.type == AppSearchResult.TYPE_BAIDU_SEARCH) {
            // BrowserTool.queryWrapper turns the search key into the page to open as a normal web
            // app.
            finishWith(new WebApp(WebApp.TYPE_NORMAL, BrowserTool.queryWrapper(this, result.searchKey), ""));
        }
    }

    /**
     * Sets RESULT_OK with the WebApp under EXTRA_SEARCH_RESULT, then closes, so every path that
     * picks a result reports it the same way.
     */
    private void finishWith(WebApp webApp) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SEARCH_RESULT, webApp);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Builds the launch intent with the user profile; setAppGroups must be called before getIntent
     * for the groups to reach onCreate.
     */
    public static final class AppCenterSearchIntentBuilder extends UserProfileIntentBuilder {

        public AppCenterSearchIntentBuilder(Context context, UserProfile userProfile) {
            super(context, userProfile);
        }

        /**
         * The groups whose apps are searched.
         */
        public AppCenterSearchIntentBuilder setAppGroups(ArrayList<AppGroup> appGroups) {
            // Stored under the same key that onCreate reads back.
            getIntent().putParcelableArrayListExtra(EXTRA_APP_GROUPS, appGroups);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return AppCenterSearchActivity.class;
        }
    }
}
