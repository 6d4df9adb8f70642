/*
 * Displays AppSWAInfo records in a RecyclerView, using a header layout at position 0 and a regular
 * layout at every other position, and passes row taps to an OnItemClick callback. Each row shows
 * the app name, an icon (loaded by Glide, or a default drawable), and a status text. The wording,
 * colour and trailing arrow of that text depend on loginType and on whether an account is
 * attached. The caller's list is kept by reference, so refreshItemStatus and notifyDataChanged
 * change that same list in place.
 */
package com.dravevo.redcore.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevo.redcore.R;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.entity.AppSWAInfo;

import java.util.List;

public class PawManageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener  {
    private Context mContext;
    private OnItemClick mOnItemClick;
    /**
     * Held by reference, not copied. It may be null, in which case getItemCount reports 0 until
     * notifyDataChanged supplies a list.
     */
    private List<AppSWAInfo> mAppSWAInfoList;

    public PawManageListAdapter(Context context, List<AppSWAInfo> appSWAInfoList, OnItemClick onItemClick) {
        mContext = context;
        mAppSWAInfoList = appSWAInfoList;
        mOnItemClick = onItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Both branches wire the row the same way and differ only in the inflated layout. The
        // adapter itself is the click listener, and the holder is stored as the view tag so that
        // onClick can recover the position.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_swa_header_app_info, viewGroup, false);
            view.setOnClickListener(this);
            MyViewHolder viewHolder = new MyViewHolder(view);
            view.setTag(viewHolder);
            return viewHolder;
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_swa_app_info, viewGroup, false);
            view.setOnClickListener(this);
            MyViewHolder viewHolder = new MyViewHolder(view);
            view.setTag(viewHolder);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Every holder created above is a MyViewHolder, so header and regular rows bind through
        // the same fields. The header layout therefore also needs the three ids that MyViewHolder
        // looks up; otherwise the setText calls below would hit null views.
        if (viewHolder instanceof MyViewHolder) {
            AppSWAInfo appSWAInfo = mAppSWAInfoList.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            myViewHolder.tvSWAAppName.setText(appSWAInfo.appName);
            // A null or empty icon URL skips Glide and sets the default image directly. With a
            // URL, the same default is shown while loading and on failure.
            if (!TextUtils.isEmpty(appSWAInfo.appIconUrl)) {
                GlideApp.with(mContext).load(appSWAInfo.appIconUrl).placeholder(R.drawable.ic_default).error(R.drawable.ic_default).into(myViewHolder.ivSWAAppIcon);
            } else {
                myViewHolder.ivSWAAppIcon.setImageResource(R.drawable.ic_default);
            }

            // loginType 1 shows the single-sign-on label with no arrow and disables the row.
            // loginType 2 re-enables it, because a recycled view may still carry the disabled
            // state from an earlier bind. Any other value leaves the status view as it was last
            // bound.
            if (appSWAInfo.loginType == 1) {
                myViewHolder.tvSWAConfigStatus.setText(R.string.single_sign_on);
                myViewHolder.tvSWAConfigStatus.setTextColor(mContext.getResources().getColor(R.color.swa_single_sign_on));
                myViewHolder.tvSWAConfigStatus.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                myViewHolder.itemView.setEnabled(false);
            }else if(appSWAInfo.loginType == 2) {
                myViewHolder.itemView.setEnabled(true);
                Drawable drawableRight = mContext.getResources().getDrawable(R.drawable.ic_next);
                // A non-null appSWAAccount selects the configured label and colour, otherwise the
                // not-configured ones are used. Both sub-branches show the ic_next arrow on the
                // right.
                if (appSWAInfo.appSWAAccount != null) {
                    myViewHolder.tvSWAConfigStatus.setText(R.string.had_config);
                    myViewHolder.tvSWAConfigStatus.setTextColor(mContext.getResources().getColor(R.color.swa_config));
                    myViewHolder.tvSWAConfigStatus.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableRight,null);
                } else {
                    myViewHolder.tvSWAConfigStatus.setText(R.string.not_config);
                    myViewHolder.tvSWAConfigStatus.setTextColor(mContext.getResources().getColor(R.color.swa_not_config));
                    myViewHolder.tvSWAConfigStatus.setCompoundDrawablesWithIntrinsicBounds(null,null,drawableRight,null);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return mAppSWAInfoList == null ? 0 : mAppSWAInfoList.size();
    }

    private static final class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSWAAppIcon;
        TextView tvSWAAppName;
        TextView tvSWAConfigStatus;
        MyViewHolder(View itemView) {
            super(itemView);
            ivSWAAppIcon = itemView.findViewById(R.id.iv_swa_app_icon);
            tvSWAAppName = itemView.findViewById(R.id.tv_swa_app_name);
            tvSWAConfigStatus = itemView.findViewById(R.id.tv_swa_app_config_status);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in onCreateViewHolder yields the holder, and its layout position indexes the
        // list directly: a tap on the row at position 2 passes 2 and the element at index 2.
        // mOnItemClick is called without a null check, so the constructor needs a non-null
        // callback.
        MyViewHolder myViewHolder = (MyViewHolder) v.getTag();
        int layoutPosition = myViewHolder.getLayoutPosition();
        mOnItemClick.onItemClick(v, layoutPosition, mAppSWAInfoList.get(layoutPosition));
    }

    public interface OnItemClick{
        void onItemClick(View v, int layoutPostion, AppSWAInfo appSWAInfo);
    }

    //更新指定Item的视图
    public void refreshItemStatus(int position, AppSWAInfo appSWAInfo) {
        // Replaces the element by removing it and inserting the new one at the same index, so the
        // size is unchanged and only that row is redrawn. position must lie between 0 and size-1,
        // or remove throws.
        mAppSWAInfoList.remove(position);
        mAppSWAInfoList.add(position, appSWAInfo);
        notifyItemChanged(position);
    }

    /**
     * When a list is already held, it keeps that object and copies dataList's elements into it; it
     * adopts dataList itself only when the held list is null. notifyDataSetChanged then rebinds
     * every row.
     */
    public void notifyDataChanged(List<AppSWAInfo> dataList) {
        if (mAppSWAInfoList == null) {
            mAppSWAInfoList = dataList;
        } else {
            mAppSWAInfoList.clear();
            mAppSWAInfoList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // The type depends only on position: index 0 gives the header layout (type 0), and every
        // other index gives 1, whatever the item contains.
        if (position == 0) {
            return 0;
        }
        return  1;
    }


}
