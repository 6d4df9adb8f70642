/*
 * Hosts a two-page ViewPager, with notices first and information second, titled from the static
 * titles array. Once the activity exists, the fragment stores it in a static field that static
 * setHomeToolBar uses to set the host toolbar title. It broadcasts its visibility on the "back01"
 * action when hidden or shown, refreshes the notice page on resume when the isResume flag is set,
 * and moveToUnread forwards to the current page when that page is a session list.
 */
package com.dravevo.redcore.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.main.fragment.BaseFragment;
import com.tallatix.im.main.fragment.InformationFragment;
import com.tallatix.im.main.fragment.SessionListFragment;
import com.dravevo.redcore.R;

import java.util.ArrayList;

public class SessionFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

    /**
     * Static so that static setHomeToolBar can reach the host; it is set in onActivityCreated, and
     * until then setHomeToolBar does nothing.
     */
    private static Activity mContext;
    /**
     * Indices match the page order built in initData: 0 for notices, 1 for information.
     */
    public static  String[] titles = new String[] {"通知", "资讯"};
    private View mDecorView;
    private ViewPager  mViewpager;
    private MyAdapter adapter;
    private NoticeFragment noticeFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses container's context, so container must be non-null here.
        return View.inflate(container.getContext(), R.layout.fragment_session, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // The first page's title is applied before the pager exists, matching setCurrentItem(0) in
        // initData.
        setHomeToolBar(titles[0]);
        findViews();
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // isResume is not declared in this class. It is reset here so the notice refresh runs once
        // each time the flag is raised.
        if (isResume){
            isResume = false;
            if (noticeFragment != null) {
                noticeFragment.addTongZhiInfo();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e("hidden用户ss", hidden+"");
        Intent intent  = new Intent();
        intent.setAction("back01");
        // 00 and 01 are int literals, with the leading zero making them octal but the values still
        // 0 and 1. The broadcast carries int 0 when hidden and 1 when shown.
        if (hidden == true){
            intent.putExtra("hidden", 00);
        }else {
            intent.putExtra("hidden", 01);
        }
        getActivity().sendBroadcast(intent);
    }

    public static void setHomeToolBar(String title){
        // The instanceof test also fails for null, so the toolbar is touched only once an activity
        // of type UI is stored.
        if(mContext != null && mContext instanceof UI){
            ToolBarOptions options = new ToolBarOptions();
            options.titleString = title;
            ((UI) mContext).getToolBar();
            ((UI) mContext).setToolBar2(R.id.toolbar1, options,R.id.toolbar1_text);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("我进来了", "SessionFragment");
        return super.onOptionsItemSelected(item);
    }


    private void findViews() {
        mViewpager = (ViewPager) getView().findViewById(R.id.session_viewpager);
        mDecorView = getActivity().getWindow().getDecorView();
    }
    private ArrayList<Fragment> list;
    public void initData() {
        list  = new ArrayList<>();
        noticeFragment = new NoticeFragment();
        list.add(noticeFragment);
        list.add(new InformationFragment());

        // With two pages, a limit of 1 keeps both page fragments alive while either is shown.
        mViewpager.setOffscreenPageLimit(1);
        mViewpager.setOnPageChangeListener(this);
        // Uses the child FragmentManager so the pages are nested within this fragment.
        adapter = new MyAdapter(getChildFragmentManager());
        mViewpager.setAdapter(adapter);
        mViewpager.setCurrentItem(0);
    }


    public static void hideMsgDot(int index){

    }
    public static void showMsgDot(int index){

    }
    @Override
    public void onPageSelected(int position) {
        // The title changes only when the host reports no toolbar, and then through HomeFragment's
        // static method rather than this class's.
        if(((UI) mContext).getToolBar() == null){
            com.tallatix.im.main.fragment.HomeFragment.setHomeToolBar(titles[position]);
         }

    }

    class MyAdapter extends FragmentPagerAdapter{
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initData, so noticeFragment is the same object the
            // pager shows.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * ****************************** 最近联系人列表 ****************************
     */

    public void moveToUnread() {
        int index = mViewpager.getCurrentItem();
        // Guards against a call before initData has built the list and against an index past its
        // end.
        if (list == null || index >= list.size()) {
            return;
        }
        Fragment mFragment = list.get(index);
        // Pages of any other type are left as they are.
        if (mFragment instanceof SessionListFragment) {
            ((SessionListFragment) mFragment).scrollToUnreadItem();
        }
    }
}
