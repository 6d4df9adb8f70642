/*
 * Lists teams for itemType in a ListView and opens a team session when a team row is tapped. The
 * view is inflated in onCreateView and the adapter is built in onActivityCreated, so the list view
 * exists before it is bound. A ContactDataAdapter loads rows from a provider for itemType,
 * GroupStrategy puts every row of item type 2 into one section, and a team observer reloads the
 * whole list on any team update or removal. The observer is registered after the first load and
 * unregistered in onDestroy.
 */
package com.tallatix.im.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.tallatix.im.R;
import com.tallatix.im.session.SessionHelper;

import java.util.List;

/**
 * 通讯录-群组列表界面
 */
public class GroupFragment extends Fragment implements AdapterView.OnItemClickListener {

    // view
    private ListView lvContacts;

    /**
     * Created in intData and used by the click handler and the observer, so both assume
     * onActivityCreated has already run.
     */
    private ContactDataAdapter adapter;

    // data：高级群类型
    private int itemType = 131074;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        lvContacts = (ListView) view.findViewById(R.id.fm_group_list);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intData();
    }

    private void intData() {
        ContactGroupStrategy strategy = new GroupStrategy();
        ContactDataProvider provider = new ContactDataProvider(itemType);

        adapter = new ContactDataAdapter(getContext(), strategy, provider) {
            @Override
            protected void onPreReady() {}

            @Override
            protected void onPostLoad(boolean empty, String error, boolean resultOk) {
            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }
        };

        // View holders are keyed by item type: -1 rows use LabelHolder and type 2 rows use
        // ContactHolder, the same type that GroupStrategy and onItemClick check.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(2, ContactHolder.class);

        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, stopping included, hides the soft keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        if (NIMClient.getService(TeamService.class).queryTeamCountByTypeBlock(itemType == 131074 ? TeamTypeEnum.Advanced : TeamTypeEnum.Normal) == 0
                && itemType != 131074) {
            // 暂不显示空列表提示
        }
        adapter.load(true);
        registerTeamUpdateObserver(true);
    }

    /**
     * When showing, it forces the keyboard if nothing has focus and otherwise shows it for the
     * focused view; when hiding, it does nothing unless a view has focus, because the window token
     * comes from that view.
     */
    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        if (isShow) {
            if (getActivity().getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);// 显示软键盘
            } else {
                imm.showSoftInput(getActivity().getCurrentFocus(), 0);
            }
        } else {
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in intData, so the observer no longer reloads the adapter
        // once the fragment is destroyed.
        registerTeamUpdateObserver(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        // Only type 2 rows open a session; the cast to ContactItem relies on type 2 items being
        // ContactItem instances.
        if (item.getItemType() == 2) {
            SessionHelper.startTeamSession(getContext(), ((ContactItem) item).getContact().getContactId());
        }
    }

    /**
     * 高级群、讨论组更新
     */
    private void registerTeamUpdateObserver(boolean register) {
        // The same field instance is passed to both register and unregister, which is why the
        // observer is a field rather than a new object on each call.
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, register);
    }

    TeamDataChangedObserver teamDataChangedObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            // Any team change triggers a full reload rather than an update of single rows.
            adapter.load(true);
        }

        @Override
        public void onRemoveTeam(Team team) {
            adapter.load(true);
        }
    };

    private static class GroupStrategy extends ContactGroupStrategy {
        GroupStrategy() {
            // Creates a single section keyed "?" with order 0 and an empty title.
            add("?", 0, "");
        }

        @Override
        public String belongs(AbsContactItem item) {
            // Type 2 rows map to the single "?" section, and every other item gets a null key.
            if (item.getItemType() == 2) {

                return "?";
            }

            return null;
        }
    }

}
