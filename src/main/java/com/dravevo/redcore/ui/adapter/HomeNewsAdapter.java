/*
 * Supplies a BaseQuickAdapter with a built-in list of three news entries and binds each one to the
 * item_home_news row. Each row gets a rounded picture loaded through GlideApp from the entry's
 * local drawable, a time label and a title. getSampleData builds the rows once, in the
 * constructor. mType is stored and returned through getType and setType, but convert does not read
 * it.
 */
package com.dravevo.redcore.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravevo.redcore.R;
import com.dravevo.redcore.common.GlideApp;
import com.dravevo.redcore.entity.VisitorMBean;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsAdapter extends BaseQuickAdapter<VisitorMBean, BaseViewHolder> {


    private String mType;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public HomeNewsAdapter() {
        // The adapter starts out already filled with the sample entries, so no later data load is
        // needed for rows to appear.
        super(R.layout.item_home_news,getSampleData(3));
    }


    @Override
    protected void convert(BaseViewHolder helper, VisitorMBean item) {

        ImageView imageView = helper.getView(R.id.imageViewGood);


        // mContext is inherited from BaseQuickAdapter. RoundedCorners(26) rounds the bitmap with a
        // corner radius of 26 pixels, and ic_default shows until the drawable has loaded.
        GlideApp.with(mContext)
                .load(item.getLocalIcon())
                .placeholder(R.drawable.ic_default)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(26)))
                .into(imageView);

        // A fixed afternoon clock suffix is appended to the day label, so a time of "今天" is shown
        // as "今天 下午18:18".
        helper.setText(R.id.time,item.getTime()+" 下午18:18")
                .setText(R.id.title,item.getText());

    }



    /**
     * Builds a fresh list on every call, holding three fixed entries, each with a headline, a
     * relative day label and a drawable resource id for its picture.
     */
    public static List<VisitorMBean> getSampleData(int i){
        List<VisitorMBean> list = new ArrayList<>();

        list.add(new VisitorMBean("云适配加入云安全联盟 共建云安全生态","","","今天",R.drawable.home_news1,""));
        list.add(new VisitorMBean("移动化、云化之后，企业到底需要什么样的网络安全？","","","昨天",R.drawable.home_news2,""));
        list.add(new VisitorMBean("Enterplorer厚积薄发，在大中型企业移动化市场综合指数排名第一！","","","前天",R.drawable.home_news3,""));

        return list;
    }
}
