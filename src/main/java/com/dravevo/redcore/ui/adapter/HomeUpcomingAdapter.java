/*
 * Shows a built-in list of four approval items in the item_home_upcoming row, filling in time,
 * title, drafter line and status text. The status is coloured grey when it equals "已审批" and blue
 * otherwise. getSampleData supplies the rows at construction, and mType is held only for getType
 * and setType.
 */
package com.dravevo.redcore.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravevo.redcore.R;
import com.dravevo.redcore.entity.VisitorMBean;

import java.util.ArrayList;
import java.util.List;

public class HomeUpcomingAdapter extends BaseQuickAdapter<VisitorMBean, BaseViewHolder> {


    private String mType;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public HomeUpcomingAdapter() {
        super(R.layout.item_home_upcoming,getSampleData(6));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void convert(BaseViewHolder helper, VisitorMBean item) {

        // getIcon supplies the drafter shown after the "拟稿人：" prefix, and the day label gets a
        // fixed afternoon clock suffix.
        helper.setText(R.id.time,item.getTime()+"下午 18:36")
                .setText(R.id.title,item.getText())
                .setText(R.id.draftman,"拟稿人："+item.getIcon())
                .setText(R.id.status,item.getStatus());

        // The comparison is written constant-first, so a null status takes the blue branch instead
        // of throwing. Any status other than this exact label, such as "待审批", is also shown in
        // blue.
        if ("已审批".equals(item.getStatus())) {
            helper.setTextColor(R.id.status,Color.parseColor("#aaaaaa"));
        } else {
            helper.setTextColor(R.id.status,Color.parseColor("#007aff"));
        }
    }


    /**
     * Returns a fresh list of four fixed entries: two with status "待审批" and two with "已审批".
     */
    public static List<VisitorMBean> getSampleData(int i) {
        List<VisitorMBean> list = new ArrayList<>();

        list.add(new VisitorMBean("店铺设计申请单", "张三", "", "今天", 0, "待审批"));
        list.add(new VisitorMBean("商品资料检查", "李四", "", "昨天", 0, "待审批"));
        list.add(new VisitorMBean("上海出差报销", "张三", "", "前天", 0, "已审批"));
        list.add(new VisitorMBean("公司平面宣传资料更新", "李四", "", "前天", 0, "已审批"));

        return list;
    }

}
