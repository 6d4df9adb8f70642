/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.recent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The logged-in account's conversations (MsgService.queryRecentContactsBlock), pinned ones (tag bit 1)
 * first, then the latest first; it follows the IM service's conversation events. A tap opens the chat, a long
 * press offers pin/unpin and delete. The fragment alive last is kept in mRecentContactsFragment so other
 * screens can refresh it.
 */
public class RecentContactsFragment extends Fragment {

    /** Tag bit of a pinned conversation. */
    public static final long RECENT_TAG_STICKY = 1;

    public static RecentContactsFragment mRecentContactsFragment;

    /** The shown conversations (the adapter shows this very list). */
    public List<RecentContact> items = new ArrayList<>();
    public RecentContactAdapter adapter;

    private TextView emptyView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecentContactsFragment = this;
        adapter = new RecentContactAdapter();
        load();
        registerObservers(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateEmpty();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Names (team renamed, profile changed) may have changed while away.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        registerObservers(false);
        if (mRecentContactsFragment == this) {
            mRecentContactsFragment = null;
        }
        super.onDestroy();
    }

    public List<RecentContact> getItems() {
        return items;
    }

    /** Reads the conversations again from the IM service and shows them in order. */
    public void refreshMessages(boolean unreadChanged) {
        load();
        adapter.notifyDataSetChanged();
        updateEmpty();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        updateEmpty();
    }

    /** Deletes the conversation (from the IM service and from the list). */
    public void shanchu(RecentContact recent, int position) {
        NIMClient.getService(MsgService.class).deleteRecentContact(recent);
        // The delete event has normally removed it already; this covers a conversation the service no longer had.
        if (position >= 0 && position < items.size() && items.get(position) == recent) {
            adapter.remove(position);
        } else {
            int index = indexOf(recent);
            if (index >= 0) {
                adapter.remove(index);
            }
        }
    }

    private void load() {
        items.clear();
        items.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        sort();
    }

    private void sort() {
        Collections.sort(items, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact left, RecentContact right) {
                boolean leftSticky = (left.getTag() & RECENT_TAG_STICKY) != 0;
                boolean rightSticky = (right.getTag() & RECENT_TAG_STICKY) != 0;
                if (leftSticky != rightSticky) {
                    return leftSticky ? -1 : 1;
                }
                return Long.compare(right.getTime(), left.getTime());
            }
        });
    }

    private int indexOf(RecentContact recent) {
        for (int i = 0; i < items.size(); i++) {
            RecentContact item = items.get(i);
            if (item.getSessionType() == recent.getSessionType() && TextUtils.equals(item.getContactId(), recent.getContactId())) {
                return i;
            }
        }
        return -1;
    }

    private void updateEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(recentObserver, register);
        service.observeRecentContactDeleted(deleteObserver, register);
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(final List<RecentContact> changed) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    for (RecentContact recent : changed) {
                        int index = indexOf(recent);
                        if (index >= 0) {
                            items.set(index, recent);
                        } else {
                            items.add(recent);
                        }
                    }
                    sort();
                    notifyDataSetChanged();
                }
            });
        }
    };

    private final Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(final RecentContact deleted) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    int index = indexOf(deleted);
                    if (index >= 0) {
                        adapter.remove(index);
                    }
                }
            });
        }
    };

    private void showMenu(final RecentContact recent) {
        if (getActivity() == null) {
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
        final boolean sticky = (recent.getTag() & RECENT_TAG_STICKY) != 0;
        dialog.addItem(sticky ? "取消置顶" : "置顶聊天", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                recent.setTag(sticky ? recent.getTag() & ~RECENT_TAG_STICKY : recent.getTag() | RECENT_TAG_STICKY);
                NIMClient.getService(MsgService.class).updateRecent(recent);
                refreshMessages(false);
            }
        });
        dialog.addItem("删除该聊天", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                shanchu(recent, items.indexOf(recent));
            }
        });
        dialog.show();
    }

    private static String nameOf(RecentContact recent) {
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(recent.getContactId());
            return team == null || TextUtils.isEmpty(team.getName()) ? recent.getContactId() : team.getName();
        }
        return UserInfoHelper.getUserDisplayName(recent.getContactId());
    }

    private static String timeOf(long time) {
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** Rows of the conversation list; removes by position for callers that track positions. */
    public class RecentContactAdapter extends RecyclerView.Adapter<RecentContactAdapter.Holder> {

        public void remove(int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            items.remove(position);
            notifyItemRemoved(position);
            updateEmpty();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final RecentContact recent = items.get(position);
            boolean sticky = (recent.getTag() & RECENT_TAG_STICKY) != 0;
            holder.name.setText(nameOf(recent));
            holder.content.setText(recent.getContent() == null ? "" : recent.getContent());
            int unread = recent.getUnreadCount();
            holder.time.setText(timeOf(recent.getTime()) + (unread > 0 ? "  (" + unread + ")" : ""));
            holder.itemView.setBackgroundColor(sticky ? 0xFFF2F2F2 : 0x00000000);
            holder.head.setImageResource(R.drawable.nim_avatar_default);
            if (recent.getSessionType() == SessionTypeEnum.P2P) {
                holder.head.loadBuddyAvatar(recent.getContactId());
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recent.getSessionType() == SessionTypeEnum.Team) {
                        NimUIKitImpl.startTeamSession(v.getContext(), recent.getContactId());
                    } else {
                        NimUIKitImpl.startP2PSession(v.getContext(), recent.getContactId());
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMenu(recent);
                    return true;
                }
            });
        }

        class Holder extends RecyclerView.ViewHolder {
            final HeadImageView head;
            final TextView name;
            final TextView content;
            final TextView time;

            Holder(Context context) {
                this(context, new LinearLayout(context));
            }

            private Holder(Context context, LinearLayout row) {
                super(row);
                float density = context.getResources().getDisplayMetrics().density;
                int padding = Math.round(12 * density);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                head = new HeadImageView(context);
                int size = Math.round(44 * density);
                row.addView(head, new LinearLayout.LayoutParams(size, size));
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(padding, 0, 0, 0);
                name = new TextView(context);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                name.setSingleLine(true);
                content = new TextView(context);
                content.setSingleLine(true);
                content.setEllipsize(TextUtils.TruncateAt.END);
                texts.addView(name);
                texts.addView(content);
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                time = new TextView(context);
                time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                row.addView(time);
            }
        }
    }
}
