package com.tallatix.im.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;

/**
 * The IM address book (通讯录): the address-book directory (NewOfficeListFragment), the IM
 * organisation tree to start a group from (OfiiceListFragment) and the user's teams
 * (GroupFragment). The argument "lastUser" is passed on to the directory, which hands it to the
 * screens it opens. As a BaseFragment it answers the toolbar's search (directory search) and "+"
 * menu; it makes the host's toolbar the action bar so that the menu shows.
 */
public class TXLFragment extends BaseFragment {

    private static final int TAB_ADDRESS_BOOK = 0;
    private static final int TAB_ORGANISATION = 1;
    private static final int TAB_GROUP = 2;

    private ViewPager mViewPager;
    private TextView[] mTabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_txl, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.txl_viewpager);
        mTabs = new TextView[]{
                (TextView) view.findViewById(R.id.txl_tab_address_book),
                (TextView) view.findViewById(R.id.txl_tab_organisation),
                (TextView) view.findViewById(R.id.txl_tab_group)};
        return view;
    }

    /**
     * Puts this tab's title (and so its menu) in the host's toolbar1, which the messages tab shares.
     */
    public void setToolBarTitle() {
        if (getActivity() instanceof UI) {
            ToolBarOptions options = new ToolBarOptions();
            options.titleString = getString(R.string.imclasses_tab_contact);
            ((UI) getActivity()).setToolBar2(R.id.toolbar1, options, R.id.toolbar1_text);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolBarTitle();
        mViewPager.setOffscreenPageLimit(mTabs.length - 1);
        mViewPager.setAdapter(new TabAdapter(getChildFragmentManager(), getLastUser()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        for (int i = 0; i < mTabs.length; i++) {
            final int position = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        showTab(mViewPager.getCurrentItem());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The "lastUser" argument; without one (IMUtils.makeContactsFragment passes none) the IM
     * account is used.
     */
    private String getLastUser() {
        Bundle arguments = getArguments();
        String lastUser = arguments == null ? null : arguments.getString("lastUser");
        return lastUser != null ? lastUser : DemoCache.getAccount();
    }

    private void showTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(position == i);
            mTabs[i].setTextColor(getResources().getColor(position == i
                    ? R.color.imres_accent : R.color.imres_text_secondary));
        }
    }

    private static class TabAdapter extends FragmentPagerAdapter {
        private final String lastUser;

        TabAdapter(FragmentManager fm, String lastUser) {
            super(fm);
            this.lastUser = lastUser;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_ADDRESS_BOOK) {
                NewOfficeListFragment fragment = new NewOfficeListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("lastUser", lastUser);
                fragment.setArguments(bundle);
                return fragment;
            }
            if (position == TAB_ORGANISATION) {
                return new OfiiceListFragment();
            }
            return new GroupFragment();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
