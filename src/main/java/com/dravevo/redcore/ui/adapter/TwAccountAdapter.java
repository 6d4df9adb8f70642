/*
 * Lists CRMNameBean.BodyBean accounts as single-choice rows, each showing login name, major role
 * name and a radio image that reflects the item's check flag. The separator is hidden on the last
 * row. Tapping a row checks only the entries with that login name and reports the name through
 * OnCheckedChange when one is set. It then redraws the whole list so the images follow the new
 * flags.
 */
package com.dravevo.redcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valtaren.pt.crm.CRMNameBean;
import com.dravevo.redcore.R;

import java.util.List;

public class TwAccountAdapter extends BaseQuickAdapter<CRMNameBean.BodyBean, BaseViewHolder> {
    public TwAccountAdapter(Context context) {
        super(R.layout.item_tw_account);
        mContext=context;
    }


    @Override
    protected void convert(BaseViewHolder helper, CRMNameBean.BodyBean item) {
        // The adapter position is compared with the last index: with 4 accounts, the row at
        // position 3 hides tw_line.
        int layoutPosition = helper.getAdapterPosition();
        TextView line = helper.getView(R.id.tw_line);
        if (layoutPosition == (getData().size() - 1)){
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        boolean isCheck= item.isCheck();
        ImageView radioButton = helper.getView(R.id.tw_radiobutton);
        if (isCheck){
            radioButton.setImageResource(R.drawable.gesture_node_pressed);
        } else {
            radioButton.setImageResource(R.drawable.gesture_node_normal);
        }
        final String loginName = item.getLoginName();
        String majorRoleName = item.getMajorRoleName();

        helper.setText(R.id.tw_account,loginName);
        helper.setText(R.id.tw_position,majorRoleName);

        LinearLayout tw_linear = helper.getView(R.id.tw_linear);
        // A new listener is attached on every bind and captures this row's loginName, so it acts
        // for whichever item the row currently shows.
        tw_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CRMNameBean.BodyBean> data = getData();
                for (int i = 0; i < data.size(); i++) {
                     CRMNameBean.BodyBean item1 = data.get(i);
                     // Matching is by login name, not by position, so every entry sharing the
                     // tapped name becomes checked. A null login name in any entry throws here.
                     if (item1.getLoginName().equals(loginName)){
                         item1.setCheck(true);
                     } else {
                         item1.setCheck(false);
                     }
                }
                if (onCheckedChange!=null){
                    onCheckedChange.onChecked(loginName);
                }
                // A full refresh is needed because the previously checked row, wherever it sits in
                // the list, must also redraw its image.
                notifyDataSetChanged();


            }
        });
    }

    /**
     * Optional: null is allowed, since the click handler checks it before calling.
     */
    public OnCheckedChange onCheckedChange;

    public void setOnCheckedChange(OnCheckedChange onCheckedChange){
        this.onCheckedChange=onCheckedChange;
    }

    public interface OnCheckedChange{
        void onChecked(String s);
    }
}
