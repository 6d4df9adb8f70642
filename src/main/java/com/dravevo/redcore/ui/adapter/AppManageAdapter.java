/*
 * Holds a flat list of ManageApp rows, each carrying its own view type, and builds title holders
 * or app-tile holders from it. getItemViewType reads the row's type field, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder dispatches on the holder class. The adapter
 * is itself the click listener of every tile: AppsViewHolder.setView stores each tile's AppInfo as
 * its tag, and onClick reads the tag back and passes it on.
 */
package com.dravevo.redcore.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.R;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.entity.ManageApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the app-management grid: a ManageApp.TYPE_TITLE row shows a group name, a
 * ManageApp.TYPE_CONTENT row up to four app tiles. A tile's badge shows "−" for an app on the
 * user's home page (isVisible) and "+" for one that can be added; a tap on a tile goes to
 * OnAppClickListener with its AppInfo.
 */
public class AppManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final OnAppClickListener mOnAppClickListener;
    /**
     * The adapter's own copy of the rows; only setData changes it.
     */
    private final List<ManageApp> mManageApps = new ArrayList<>();

    public AppManageAdapter(Context context, OnAppClickListener onAppClickListener) {
        mContext = context;
        mOnAppClickListener = onAppClickListener;
    }

    /**
     * Copies the rows, so the caller's list is left as it is.
     */
    public void setData(List<ManageApp> manageApps) {
        mManageApps.clear();
        if (manageApps != null) {
            mManageApps.addAll(manageApps);
        }
        // Redraws every row because the whole list was replaced.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than TYPE_TITLE gets the app-tile layout.
        if (viewType == ManageApp.TYPE_TITLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_app_manage_title, parent, false);
            return new TitleViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_app_manage_apps, parent, false);
        return new AppsViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return mManageApps.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ManageApp manageApp = mManageApps.get(position);
        // The holder's class, not the row's type, picks the binding. The two agree because
        // onCreateViewHolder built the holder from that type.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTitleView.setText(manageApp.title);
        } else if (holder instanceof AppsViewHolder) {
            ((AppsViewHolder) holder).setView(manageApp.appInfos, this);
        }
    }

    @Override
    public int getItemCount() {
        return mManageApps.size();
    }

    @Override
    public void onClick(View v) {
        // Tiles past the app count have a null tag and no listener, so a null tag is skipped here;
        // the listener may also be null.
        AppInfo appInfo = (AppInfo) v.getTag();
        if (appInfo != null && mOnAppClickListener != null) {
            mOnAppClickListener.onAppClick(appInfo);
        }
    }

    public interface OnAppClickListener {
        void onAppClick(AppInfo appInfo);
    }

    static final class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.tv_app_manage_group);
        }
    }

    static final class AppsViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup mRootView;

        AppsViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView.findViewById(R.id.root_view);
        }

        /**
         * Fills the tiles by index; tiles past the app count turn INVISIBLE so the row keeps its
         * four columns.
         */
        void setView(List<AppInfo> appInfos, View.OnClickListener listener) {
            // A null list counts as empty, which hides every tile.
            int size = appInfos == null ? 0 : appInfos.size();
            // Walks the children of root_view, so the column count comes from the layout, not from
            // the list; apps beyond the child count are not shown.
            for (int i = 0; i < mRootView.getChildCount(); i++) {
                View tile = mRootView.getChildAt(i);
                if (i >= size) {
                    // INVISIBLE keeps the tile's space, unlike GONE, so the remaining tiles stay
                    // in their columns. Tag and listener are cleared because holders are reused
                    // for other rows.
                    tile.setVisibility(View.INVISIBLE);
                    tile.setTag(null);
                    tile.setOnClickListener(null);
                    continue;
                }
                AppInfo appInfo = appInfos.get(i);
                TextView title = tile.findViewById(R.id.title);
                ImageView iconView = tile.findViewById(R.id.iv_app_avatar);
                TextView stateView = tile.findViewById(R.id.tv_app_manage_state);
                tile.setVisibility(View.VISIBLE);
                title.setText(appInfo.name);
                // The default icon shows while the image loads and when loading fails.
                GlideApp.with(iconView)
                        .load(appInfo.iconUrl)
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default)
                        .into(iconView);
                if (appInfo.isVisible) {
                    stateView.setText("−");
                    stateView.setBackgroundResource(R.drawable.app_manage_remove_bg);
                } else {
                    stateView.setText("+");
                    stateView.setBackgroundResource(R.drawable.app_manage_add_bg);
                }
                // The tag is what onClick reads back.
                tile.setTag(appInfo);
                tile.setOnClickListener(listener);
            }
        }
    }
}
