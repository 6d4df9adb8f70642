/*
 * Shows feedback attachments through BaseQuickAdapter, using item_feedback_attachment for every
 * row. A null item draws the add-attachment icon, while a real MediaBean shows its file name, its
 * size in KB and its thumbnail, and registers its close image for child clicks. getSampleData
 * builds placeholder beans with a fixed title and path. mType is only stored and returned here.
 */
package com.dravevo.redcore.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravevo.redcore.R;
import com.dravevo.redcore.tools.GalleryFinalTool;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAttachmentAdapter extends BaseQuickAdapter<MediaBean, BaseViewHolder> {

    private Context mContext;
    private String mType;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public FeedbackAttachmentAdapter(Context context, List<MediaBean> data) {
        super(R.layout.item_feedback_attachment, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaBean item) {
        ImageView imageView = helper.getView(R.id.imageView);
        if (item == null) {
            //加载添加图片的图片
            imageView.setImageResource(R.drawable.icon_mine_feedback_attachment_add);
        } else {
            // The name is the text after the last "/" in the original path; with no "/",
            // lastIndexOf gives -1 and the whole path is shown. The size uses integer division, so
            // 1536 bytes shows as "1KB".
            helper.setText(R.id.title, item.getOriginalPath().substring(item.getOriginalPath().lastIndexOf("/") + 1))
                    .setText(R.id.desc, item.getLength() / 1024L + "KB")
                    .addOnClickListener(R.id.closeImageView);

            GalleryFinalTool.displayImageGlide(mContext, item.getThumbnailBigPath(), imageView);
        }
    }

    public static List<MediaBean> getSampleData(int size) {
        List<MediaBean> mediaBeans = new ArrayList<>();
        // Each bean has only its title and original path set. A size of 0 or less gives an empty
        // list.
        for (int i = 0; i < size; i++) {
            MediaBean mediaBean = new MediaBean();
            mediaBean.setTitle("最多添加3個附件");
            mediaBean.setOriginalPath("点击添加");
            mediaBeans.add(mediaBean);
        }

        return mediaBeans;
    }
}
