/*
 * Shows a list of app accounts whose title collapses on scroll. As the first row scrolls up, the
 * title text shrinks from 26 to 17 and the title background fades in; once that row is out of view
 * the bar stays collapsed. setData hides the loading view and fills the list. It creates the
 * adapter on first use with a click handler that opens SWAPwdManageActivity for a result. When
 * that activity returns OK, onActivityResult updates only the affected row through
 * refreshItemStatus.
 */
package com.dravevo.redcore.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravevo.redcore.R;
import com.dravevo.redcore.base.UserProfileFragment;
import com.dravevo.redcore.entity.AppSWAInfo;
import com.dravevo.redcore.entity.HomeData;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.ui.activity.SWAPwdManageActivity;
import com.dravevo.redcore.ui.adapter.PawManageListAdapter;
import com.dravevo.redcore.ui.view.EmptyView;

import java.util.ArrayList;

public class SWAFragment extends UserProfileFragment{
    /**
     * Passed to startActivityForResult by the item click handler, and matched in onActivityResult
     * to pick out that screen's result.
     */
    public static final int REQUEST_CODE = 302;
    @BindView(R.id.tv_small_title)
    protected TextView mTitleTextView;
    @BindView(R.id.rcv_swa_list)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    protected EmptyView mEmptyView;
    @BindView(R.id.iv_password_title_bg)
    protected ImageView mTitleBarBgView;
    @BindView(R.id.loading)
    protected View mLoadingView;
    private PawManageListAdapter mAdapter;

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_swa, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar starts in its collapsed look, with 17-size text and an opaque background, until
        // the first scroll event recalculates it.
        mTitleTextView.setTextSize(17);
        mTitleBarBgView.setAlpha(1.0f);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0){
                    View toView = linearLayoutManager.findViewByPosition(0);
                    if (toView != null){
                        int top = toView.getTop();
                        int height = toView.getHeight();
                        // The fraction of the first row scrolled off the top. For a row 200 high
                        // at top -40, alpha is 0.2, the background gets 0.5 and the text 26 × 0.8
                        // = 20.8; at top -80 the text would be 15.6 and is raised to 17.
                        float alpha = (float) Math.abs(top) / height;
                        mTitleBarBgView.setAlpha(2.5f * alpha);
                        float textSize = 26 * (1 - alpha);
                        // A size of 0 happens only when alpha is exactly 1, meaning the row has
                        // just fully left; the text size is then left as it was.
                        if (textSize != 0){
                            if (textSize < 17){
                                textSize = 17;
                            }else if (textSize > 26){
                                textSize = 26;
                            }
                            mTitleTextView.setTextSize(textSize);
                        }
                    }
                }else {
                    // When the first visible item is not row 0, the bar is set straight to the
                    // fully collapsed state.
                    mTitleBarBgView.setAlpha(1.0f);
                    mTitleTextView.setTextSize(17);
                }
            }
        });
    }

    @Override
    public void userProfileChanged(UserProfile profile) {

    }

    public void setData(HomeData.Data<ArrayList<AppSWAInfo>> data) {
        mLoadingView.setVisibility(View.GONE);
        // When noneUpdate is true the current list is kept, but the loading view has already been
        // hidden.
        if (!data.noneUpdate){
            ArrayList<AppSWAInfo> content = data.content;
            mEmptyView.setVisibility(content == null || content.size() == 0 ? View.VISIBLE : View.GONE);
            // The adapter is built only on the first call that has arguments; later calls pass new
            // content to notifyDataChanged instead of creating a new adapter.
            if (mAdapter == null){
                Bundle extras = getArguments();
                if (extras != null){
                    // The profile read from the arguments is captured by the click lambda and
                    // passed, with the tapped position and item, into the intent for the manage
                    // screen.
                    final UserProfile userProfile = extras.getParcelable("user.profile");
                    mAdapter = new PawManageListAdapter(mContext,content,
                            (view, position, appSWAInfo) -> startActivityForResult(new SWAPwdManageActivity.SWAPwdManageIntentBuilder(mContext,userProfile).setAppPosition(position).setSWAAppInfo(appSWAInfo).getIntent(), REQUEST_CODE));
                    mRecyclerView.setAdapter(mAdapter);
                }
            }else {
                mAdapter.notifyDataChanged(content);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with this fragment's request code is handled; other results and a null
        // intent are ignored.
        if (REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode){
            if (data == null){
                return;
            }else {
                AppSWAInfo appSWAInfo = data.getParcelableExtra("respone.extra.data");
                if (appSWAInfo != null){
                    // The position defaults to 0 if the extra is missing, so the first row would
                    // be the one refreshed.
                    int appPosition = data.getIntExtra("respone.extra.data.position", 0);
                    mAdapter.refreshItemStatus(appPosition, appSWAInfo);
                }
            }
        }
    }
}
