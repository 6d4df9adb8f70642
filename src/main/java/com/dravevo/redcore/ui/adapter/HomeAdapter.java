/*
 * Shows a mixed home list of header, section title, app-tile rows, two kinds of news rows and gap
 * lines, choosing each row's layout from its MixHomeData itemType. onCreateViewHolder inflates a
 * layout per type, onBindViewHolder hands the item to the matching holder's setView, and app-tile
 * holders tag each shown tile with an AppInfo and register this adapter as its click listener, so
 * onClick can read the tag back and pass it to the ClickCallback. The BPM login and RPA flags, the
 * pending count and the fallback AppInfo are read only while app rows bind, so changes show after
 * the next rebind.
 */
package com.dravevo.redcore.ui.adapter;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtaren.pt.PTUtils;
import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.R;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.entity.MixHomeData;
import com.dravevo.redcore.entity.VisitorMBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The constructor keeps the caller's list object itself, so notifyDataSetChanged(List) later
     * clears and refills that same list.
     */
    private List<MixHomeData> mMixHomeDatas;
    private Context mContext;
    private ClickCallback mClickCallback;
    /**
     * Badge text for the "待处理" tile; the empty default skips the badge code until setCount
     * supplies a value.
     */
    private String mCount = "";
    /**
     * When false, a row titled "BPM" is replaced by a single bpm tile that opens mAppInfo.
     */
    private boolean isBpmLogin = false;
    /**
     * Only consulted when isBpmLogin is true: false hides BPM apps whose description contains
     * "RPA", true lets BPM rows bind like any other row.
     */
    private boolean isBpmRpa = false;   // RPA 显示
    /**
     * Becomes the tag of the logged-out bpm placeholder tile, so clicking it passes this object to
     * ClickCallback.startApp.
     */
    private AppInfo mAppInfo;

    public HomeAdapter(Context context, List<MixHomeData> mixHomeDatas, AppInfo appInfo) {
        mContext = context;
        mMixHomeDatas = mixHomeDatas;
        mAppInfo = appInfo;
    }

    public boolean isBpmRpa() {
        return isBpmRpa;
    }

    public void setBpmRpa(boolean bpmRpa) {
        isBpmRpa = bpmRpa;
    }

    public boolean isBpmLogin() {
        return isBpmLogin;
    }

    /**
     * Like setCount, these flags are only read when app rows bind, so visible rows change after a
     * rebind.
     */
    public void setBpmLogin(boolean bpmLogin) {
        isBpmLogin = bpmLogin;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        // 0: header, 1: title, 2/3: apps (3 = last), 4/5: news one (5 = last), 6/7: news two (7 = last)
        if (viewType == MixHomeData.TYPE_HEADER) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == MixHomeData.TYPE_APPS
                || viewType == MixHomeData.TYPE_APPS_LAST) {
            // The normal and last variants share one layout; setView tells them apart by itemType
            // to pick the rounded last-row background.
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_apps, parent, false);
            holder = new AppViewHolder(view);
        } else if (viewType == MixHomeData.TYPE_TITLE) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_title, parent, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == MixHomeData.TYPE_NEWS_ONE
                || viewType == MixHomeData.TYPE_NEWS_ONE_LAST) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_news_one, parent, false);
            holder = new NewsOneViewHolder(view);
        } else if (viewType == MixHomeData.TYPE_NEWS_TWO
                || viewType == MixHomeData.TYPE_NEWS_TWO_LAST) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_news_two, parent, false);
            holder = new NewsTwoViewHolder(view);
        } else {
            // Every type not matched above, including unknown values, falls through to a gap line,
            // which onBindViewHolder leaves unbound.
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_gap_line, parent, false);
            holder = new GapLineViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning itemType unchanged means RecyclerView only reuses a holder between positions
        // with the same itemType.
        return mMixHomeDatas.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class rather than itemType; a GapLineViewHolder matches
        // none and keeps its inflated look. Header and app rows also receive this adapter as their
        // tile click listener.
        final MixHomeData mixHomeData = mMixHomeDatas.get(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).setView(mixHomeData, this);
        } else if (holder instanceof AppViewHolder) {
            ((AppViewHolder) holder).setView(mixHomeData, this);
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).setView(mixHomeData);
        } else if (holder instanceof NewsOneViewHolder) {
            ((NewsOneViewHolder) holder).setView(mixHomeData);
        } else if (holder instanceof NewsTwoViewHolder) {
            ((NewsTwoViewHolder) holder).setView(mixHomeData);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView asks for no position and the get calls
        // above are not reached.
        return mMixHomeDatas == null ? 0 : mMixHomeDatas.size();
    }

    public void setClickCallback(ClickCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    /**
     * After this, tile clicks are ignored by onClick; onCreateViewHolder inflates through
     * mContext, so call it only once the list will create no more rows.
     */
    public void removeCallBack() {
        this.mClickCallback = null;
        this.mContext = null;
    }

    private long mLastClickTime = 0;

    public static final long TIME_INTERVAL = 1500L;

    @Override
    public void onClick(View v) {
        // The tag is the AppInfo stored during binding, since header and app tiles are the only
        // views given this listener. A null tag or no registered callback makes the click do
        // nothing.
        AppInfo appInfo = (AppInfo) v.getTag();
        if (appInfo != null && mClickCallback != null) {
            mClickCallback.startApp(appInfo);
        }
    }

    public void notifyDataSetChanged(List<MixHomeData> mixHomeDatas) {
        // A null held list is replaced by the argument itself; otherwise the held list is cleared
        // and refilled, so the argument must be a different list, because passing the held list
        // would leave it empty after clear.
        if (mMixHomeDatas == null) {
            mMixHomeDatas = mixHomeDatas;
        } else {
            mMixHomeDatas.clear();
            mMixHomeDatas.addAll(mixHomeDatas);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true and hides the tile when PTUtils.isShowClock is false for the application
     * context and the description contains "CLOCK"; callers then skip binding that tile. INVISIBLE
     * keeps the slot's width so later tiles stay in their columns. description must be non-null.
     */
    private static boolean isHideClock(final View inflate, final String description) {
        if (!PTUtils.isShowClock((Application) inflate.getContext().getApplicationContext()) && description.contains("CLOCK")) {
            inflate.setVisibility(View.INVISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Non-static so setView can read the adapter's BPM flags, mCount and mAppInfo. Each child of
     * mRootView is one tile slot holding a title and an iv_app_avatar icon.
     */
    final class AppViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root_view)
        ViewGroup mRootView;
        @BindView(R.id.home_count)
        TextView mHome_count;

        /**
         * True when any app in the row is named "待处理"; a null list counts as none, but each
         * element and its name must be non-null.
         */
        private boolean hasPendingApp(List<AppInfo> appInfos) {
            if (appInfos == null) {
                return false;
            }
            for (AppInfo appInfo : appInfos) {
                if (appInfo.name.equals("待处理")) {
                    return true;
                }
            }
            return false;
        }

        AppViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void setView(MixHomeData mixHomeData, View.OnClickListener listener) {
            String groupName = mixHomeData.appGroupName;
            Log.d("groupName", "-----" + groupName);
            // groupName must be non-null; a group whose name contains "VCRM" collapses the row
            // with GONE, yet the tiles below are still bound.
            if (groupName.contains("VCRM")) {
                mRootView.setVisibility(View.GONE);
            } else {
                mRootView.setVisibility(View.VISIBLE);
            }
            if (mixHomeData.itemType == MixHomeData.TYPE_APPS_LAST) {
                mRootView.setBackgroundResource(R.drawable.bg_item_last);
            } else {
                mRootView.setBackgroundResource(R.drawable.bg_item_normal);
            }
            // The badge is hidden up front for rows without a "待处理" app; only the tile loops below
            // make it visible, when that app is bound and mCount qualifies.
            if (!hasPendingApp(mixHomeData.appInfos)) {
                mHome_count.setVisibility(View.INVISIBLE);
            }
            // A null or empty title skips this branch, and "BPM".equals in the next test also
            // fails for null, so such rows reach the generic branch at the end.
            if (!TextUtils.isEmpty(mixHomeData.title) && mixHomeData.title.equals("BPM")
                    && !isBpmLogin) {
                for (int i = 0; i < mRootView.getChildCount(); i++) {
                    View inflate = mRootView.getChildAt(i);
                    // appInfos must be non-empty for last rows and is read unsorted here. With
                    // four slots, a last BPM row whose first app is not "待处理" hides all four with
                    // GONE; any other row shows the bpm tile in slot 0 and blanks slots 1 to 3.
                    if (mixHomeData.itemType == MixHomeData.TYPE_APPS_LAST && !mixHomeData.appInfos.get(0).name.equals("待处理")) {
                        inflate.setVisibility(View.GONE);
                    } else if (i == 0) {
                        TextView title = (TextView) inflate.findViewById(R.id.title);
                        ImageView iconView = (ImageView) inflate.findViewById(R.id.iv_app_avatar);
                        iconView.setImageResource(R.drawable.bpm);
                        title.setText("bpm");
                        inflate.setVisibility(View.VISIBLE);
                        // The tag is mAppInfo, not an entry of this row, so clicking the
                        // placeholder starts the app passed to the constructor.
                        inflate.setTag(mAppInfo);
                        inflate.setOnClickListener(listener);
                    } else {
                        inflate.setVisibility(View.INVISIBLE);
                    }
                }
            } else if ("BPM".equals(mixHomeData.title) && isBpmLogin && !isBpmRpa) {
                ArrayList<AppInfo> list = mixHomeData.appInfos;
                // Sorts the item's own list in place by AppInfo's natural order, so the
                // MixHomeData keeps the new order and slot i shows the i-th app.
                Collections.sort(list);
                final int size = list.size();
                for (int i = 0; i < mRootView.getChildCount(); i++) {
                    final View inflate = mRootView.getChildAt(i);
                    TextView title = (TextView) inflate.findViewById(R.id.title);
                    ImageView iconView = (ImageView) inflate.findViewById(R.id.iv_app_avatar);
                    // Each slot starts at the default icon so a reused tile does not keep a
                    // previous app's image before Glide loads the new one.
                    iconView.setImageResource(R.drawable.ic_default);
                    // Slots past the list are blanked: with four slots and three apps slot 3 turns
                    // INVISIBLE, and with six apps only the first four appear.
                    if (i < size) {
                        final AppInfo appInfo = list.get(i);
                        // In the logged-in, non-RPA case, apps whose name contains "_hidden" or
                        // whose description contains "RPA" leave their slot empty but keep its
                        // place.
                        if (appInfo.name.contains("_hidden") || appInfo.description.contains("RPA")) {
                            inflate.setVisibility(View.INVISIBLE);
                        } else if (!isHideClock(inflate, appInfo.description)) {
                            if (appInfo.name.equals("待处理") && !TextUtils.isEmpty(mCount)) {
                                // The contains test runs first and short-circuits the parse: "99+"
                                // shows as is, "5" shows, "0" hides the badge, and text such as
                                // "abc" makes parseInt throw NumberFormatException, so mCount must
                                // be numeric unless it contains "99".
                                if (mCount.contains("99") || Integer.parseInt(mCount) > 0) {
                                    mHome_count.setText(mCount);
                                    mHome_count.setVisibility(View.VISIBLE);
                                } else {
                                    mHome_count.setVisibility(View.INVISIBLE);
                                }
                            }
                            title.setText(appInfo.name);
                            inflate.setVisibility(View.VISIBLE);
                            GlideApp
                                    .with(iconView)
                                    .load(appInfo.iconUrl)
                                    .into(iconView);
                            // The tag and this adapter as listener let onClick hand exactly this
                            // AppInfo to the callback.
                            inflate.setTag(appInfo);
                            inflate.setOnClickListener(listener);
                        }
                    } else {
                        inflate.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // Reached by non-BPM rows, null-titled rows and BPM rows when logged in with
                // isBpmRpa true; here only "_hidden" apps are left out.
                ArrayList<AppInfo> list = mixHomeData.appInfos;
                Collections.sort(list);
                final int size = list.size();
                for (int i = 0; i < mRootView.getChildCount(); i++) {
                    final View inflate = mRootView.getChildAt(i);
                    TextView title = (TextView) inflate.findViewById(R.id.title);
                    ImageView iconView = (ImageView) inflate.findViewById(R.id.iv_app_avatar);
                    iconView.setImageResource(R.drawable.ic_default);
                    if (i < size) {
                        final AppInfo appInfo = list.get(i);
                        // Copies the row's group name onto each app that gets a slot, changing the
                        // shared AppInfo objects, so startApp receives the group along with the
                        // app.
                        appInfo.groupName = mixHomeData.appGroupName;
                        if (appInfo.name.contains("_hidden")) {
                            inflate.setVisibility(View.INVISIBLE);
                        } else if (!isHideClock(inflate, appInfo.description)) {
                            if (appInfo.name.equals("待处理") && !TextUtils.isEmpty(mCount)) {
                                if (mCount.contains("99") || Integer.parseInt(mCount) > 0) {
                                    mHome_count.setText(mCount);
                                    mHome_count.setVisibility(View.VISIBLE);
                                } else {
                                    mHome_count.setVisibility(View.INVISIBLE);
                                }
                            }
                            title.setText(appInfo.name);
                            inflate.setVisibility(View.VISIBLE);
                            GlideApp
                                    .with(iconView)
                                    .load(appInfo.iconUrl)
                                    .into(iconView);
                            inflate.setTag(appInfo);
                            inflate.setOnClickListener(listener);
                        }
                    } else {
                        inflate.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fl_header_item_layout)
        FrameLayout fl_header_item_layout;
        @BindView(R.id.tv_first_item_title)
        TextView mTitleView;
        @BindView(R.id.root_view)
        LinearLayout mAppRootView;

        private boolean init = false;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void setView(MixHomeData mixHomeData, View.OnClickListener listener) {
            mTitleView.setText(mixHomeData.title);
            // For header rows the rounded background follows roundBottom, not itemType.
            mAppRootView.setBackgroundResource(mixHomeData.roundBottom ? R.drawable.bg_item_last : R.drawable.bg_item_normal);
            if (!init) {
                init = true;
            }

            // Same slot rules as the generic apps branch without badge or group name: sorted in
            // place, "_hidden" and suppressed clock apps blanked, extra slots INVISIBLE.
            ArrayList<AppInfo> appInfos = mixHomeData.appInfos;
            Collections.sort(appInfos);
            int size = appInfos.size();
            for (int i = 0; i < mAppRootView.getChildCount(); i++) {
                final View inflate = mAppRootView.getChildAt(i);
                TextView title = (TextView) inflate.findViewById(R.id.title);
                ImageView iconView = (ImageView) inflate.findViewById(R.id.iv_app_avatar);
                iconView.setImageResource(R.drawable.ic_default);
                if (i < size) {
                    final AppInfo appInfo = appInfos.get(i);
                    if (appInfo.name.contains("_hidden")) {
                        inflate.setVisibility(View.INVISIBLE);
                    } else if (!isHideClock(inflate, appInfo.description)) {
                        title.setText(appInfo.name);
                        inflate.setVisibility(View.VISIBLE);
                        GlideApp
                                .with(iconView)
                                .load(appInfo.iconUrl)
                                .into(iconView);
                        inflate.setTag(appInfo);
                        inflate.setOnClickListener(listener);
                    }
                } else {
                    inflate.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    static final class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_first_item_title)
        TextView mTitleView;
        @BindView(R.id.tv_first_item_layout)
        RelativeLayout tv_first_item_layout;

        TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setView(MixHomeData mixHomeData) {
            String groupName = mixHomeData.appGroupName;
            // groupName must be non-null; a "VCRM" group hides the title layout with GONE, in step
            // with its app rows, which hide their root.
            if (groupName.contains("VCRM")) {
                tv_first_item_layout.setVisibility(View.GONE);
            } else {
                tv_first_item_layout.setVisibility(View.VISIBLE);
            }
            mTitleView.setText(mixHomeData.title);
        }
    }

    static final class NewsOneViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitleView;
        @BindView(R.id.time)
        TextView mTimeView;
        @BindView(R.id.root_view)
        View mRootView;
        @BindView(R.id.iv_start_logo)
        ImageView mStartLogoView;

        NewsOneViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setView(MixHomeData mixHomeData) {
            // Only the final news-one row of a run gets the bottom-rounded background.
            if (mixHomeData.itemType == MixHomeData.TYPE_NEWS_ONE_LAST) {
                mRootView.setBackgroundResource(R.drawable.bg_item_last);
            } else {
                mRootView.setBackgroundResource(R.drawable.bg_item_normal);
            }
            // itemNews must be non-null for news items; the logo is loaded by Glide from the
            // bean's local icon.
            final VisitorMBean data = mixHomeData.itemNews;
            mTitleView.setText(data.getText());
            mTimeView.setText(data.getTime());
            GlideApp
                    .with(mStartLogoView)
                    .load(data.getLocalIcon())
                    .into(mStartLogoView);
        }
    }

    static final class NewsTwoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mTitleView;
        @BindView(R.id.draftman)
        TextView mDrafManView;
        @BindView(R.id.time)
        TextView mTimeView;
        @BindView(R.id.status)
        TextView mStatusView;
        @BindView(R.id.root_view)
        View mRootView;

        NewsTwoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setView(MixHomeData mixHomeData) {
            if (mixHomeData.itemType == MixHomeData.TYPE_NEWS_TWO_LAST) {
                mRootView.setBackgroundResource(R.drawable.bg_item_last);
            } else {
                mRootView.setBackgroundResource(R.drawable.bg_item_normal);
            }
            // itemNews must be non-null; every field below is plain text, so this row loads no
            // images.
            final VisitorMBean data = mixHomeData.itemNews;
            mTitleView.setText(data.getText());
            mDrafManView.setText(data.getIcon());
            mTimeView.setText(data.getTime());
            mStatusView.setText(data.getStatus());
        }
    }

    /**
     * Used for any itemType without its own layout; nothing is bound to it.
     */
    static final class GapLineViewHolder extends RecyclerView.ViewHolder {
        GapLineViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Receives the AppInfo of a clicked tile: a row's own app or, for the logged-out BPM
     * placeholder, the adapter's mAppInfo.
     */
    public interface ClickCallback {
        void startApp(AppInfo appInfo);
    }

    /**
     * Stored only: visible rows show the new count after they are rebound, and null or "" skips
     * the badge update.
     */
    public void setCount(String count) {
        this.mCount = count;
    }
}
