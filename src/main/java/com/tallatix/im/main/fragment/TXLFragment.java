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

import com.tallatix.im.DemoCache;
import com.tallatix.im.R;

/**
 * The IM address book (通讯录): an organisation tab (the address-book directory,
 * NewOfficeListFragment) and a groups tab (the user's teams, GroupFragment). The argument
 * "lastUser" is passed on to the directory, which hands it to the screens it opens. As a
 * BaseFragment it answers the toolbar's search (directory search) and "+" menu.
 */
public class TXLFragment extends BaseFragment {

    private static final int TAB_ORGANISATION = 0;
    private static final int TAB_GROUP = 1;

    private ViewPager mViewPager;
    private TextView mTabOrganisation;
    private TextView mTabGroup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_txl, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.txl_viewpager);
        mTabOrganisation = (TextView) view.findViewById(R.id.txl_tab_organisation);
        mTabGroup = (TextView) view.findViewById(R.id.txl_tab_group);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewPager.setAdapter(new TabAdapter(getChildFragmentManager(), getLastUser()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        mTabOrganisation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(TAB_ORGANISATION);
            }
        });
        mTabGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(TAB_GROUP);
            }
        });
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
        mTabOrganisation.setSelected(position == TAB_ORGANISATION);
        mTabGroup.setSelected(position == TAB_GROUP);
        mTabOrganisation.setTextColor(getResources().getColor(position == TAB_ORGANISATION
                ? R.color.imres_accent : R.color.imres_text_secondary));
        mTabGroup.setTextColor(getResources().getColor(position == TAB_GROUP
                ? R.color.imres_accent : R.color.imres_text_secondary));
    }

    private static class TabAdapter extends FragmentPagerAdapter {
        private final String lastUser;

        TabAdapter(FragmentManager fm, String lastUser) {
            super(fm);
            this.lastUser = lastUser;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_ORGANISATION) {
                NewOfficeListFragment fragment = new NewOfficeListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("lastUser", lastUser);
                fragment.setArguments(bundle);
                return fragment;
            }
            return new GroupFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
