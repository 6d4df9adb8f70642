/*
 * Renders a mixed list of AppSearchResult entries in a RecyclerView, choosing a title, app or
 * divider layout from each entry's type field. App-layout rows show either a local app taken from
 * AppInfo or a row built from the search key. Only their open button forwards clicks, through
 * onClick, to the OnItemClick callback together with the entry at that position.
 */
package com.dravevo.redcore.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevo.core.model.AppInfo;
import com.dravevo.redcore.R;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.entity.AppSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context mContext;
    private OnItemClick mOnItemClick;
    /**
     * Starts empty and is only cleared and refilled, never replaced, so getItemCount needs no null
     * check.
     */
    private List<AppSearchResult> mAppSearchResultList = new ArrayList<>();

    public SearchResultListAdapter(Context context, OnItemClick onItemClick) {
        mContext = context;
        mOnItemClick = onItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType is the entry's type, as returned by getItemViewType. TYPE_LOCAL_APP and
        // TYPE_BAIDU_SEARCH entries share the app layout, and any value other than the four
        // handled constants throws a RuntimeException when the holder is created.
        if (viewType == AppSearchResult.TYPE_TITLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_title_type, viewGroup, false);
            return new TitleViewHolder(view);
        } else if (viewType == AppSearchResult.TYPE_LOCAL_APP || viewType == AppSearchResult.TYPE_BAIDU_SEARCH) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_app_type, viewGroup, false);
            // The adapter is passed in as the open-button listener, so one onClick serves every
            // app row.
            return new AppViewHolder(view, this);
        } else if(viewType == AppSearchResult.TYPE_DIVIDER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_divider_type, viewGroup, false);
            return new DividerViewHolder(view);
        }
        throw new RuntimeException("未知类型");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Divider rows match neither holder check below and need no binding.
        AppSearchResult appSearchResult = mAppSearchResultList.get(position);
        if (viewHolder instanceof TitleViewHolder) {
            ((TitleViewHolder) viewHolder).tvTypeTitleTypeName.setText(appSearchResult.title);
        } else if(viewHolder instanceof AppViewHolder) {
            AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
            // Both sub-types use AppViewHolder, so the entry type is read again to choose what to
            // show.
            if (getItemViewType(position) == AppSearchResult.TYPE_LOCAL_APP) {
                AppInfo appInfo = appSearchResult.appInfo;
                appViewHolder.tvAppName.setText(appInfo.name);
                appViewHolder.tvDes.setText("来自应用中心");
                // With no icon URL nothing is loaded, and the image view keeps whatever it showed
                // last.
                if (!TextUtils.isEmpty(appInfo.iconUrl)) {
                    GlideApp.with(mContext).load(appInfo.iconUrl).into(appViewHolder.ivAvatar);
                }
            } else if(getItemViewType(position) == AppSearchResult.TYPE_BAIDU_SEARCH) {
                appViewHolder.tvAppName.setText(appSearchResult.searchKey);
                // For a searchKey of abc, the name reads abc and the description reads 搜索:"abc".
                appViewHolder.tvDes.setText(String.format("搜索:\"%s\"", appSearchResult.searchKey));
                appViewHolder.ivAvatar.setImageResource(R.drawable.ic_baidu);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads type straight from the entry, so every entry's type must be one of the constants
        // handled in onCreateViewHolder.
        return mAppSearchResultList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mAppSearchResultList.size();
    }

    static class DividerViewHolder extends RecyclerView.ViewHolder {

        DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTypeTitleTypeName;
        TitleViewHolder(View itemView) {
            super(itemView);
            tvTypeTitleTypeName = itemView.findViewById(R.id.tv_app_type_name);
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvAppName;
        TextView tvDes;
        TextView tvOpenBtn;
        AppViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_app_img);
            tvAppName = itemView.findViewById(R.id.tv_app_name);
            tvDes = itemView.findViewById(R.id.tv_app_from);
            tvOpenBtn = itemView.findViewById(R.id.tv_open_app);
            tvOpenBtn.setOnClickListener(onClickListener);
            // Storing the holder on the button lets onClick find the row's position directly.
            tvOpenBtn.setTag(this);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only views tagged with an AppViewHolder, that is the open buttons, reach the callback.
        // mOnItemClick is called without a null check, so the constructor needs a non-null
        // callback.
        if ((tag != null) && (tag instanceof AppViewHolder)) {
            // The layout position indexes the list, so the callback receives the entry currently
            // drawn in that row.
            int layoutPosition = ((AppViewHolder) tag).getLayoutPosition();
            mOnItemClick.onItemClick(v, mAppSearchResultList.get(layoutPosition));
        }
    }

    public interface OnItemClick{
        void onItemClick(View v, AppSearchResult appSearchResult);
    }

    public void notifyData(List<AppSearchResult> data) {
        // Clears and refills the held list in place without calling any notify method. data must
        // be non-null, because addAll throws on null.
        mAppSearchResultList.clear();
        mAppSearchResultList.addAll(data);
    }

}
