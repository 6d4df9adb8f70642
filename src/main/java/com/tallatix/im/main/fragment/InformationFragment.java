/*
 * Loads a list of notices for the current account from the server and shows them in a
 * RecyclerView, marking a notice as read and opening its detail screen when its row is tapped.
 * onCreateView inflates the layout and keeps the RecyclerView, and onActivityCreated then builds
 * the adapter, attaches it and sends the request. requesData posts the account id, convertResponse
 * parses the JSON with the shared Gson, and onSuccess hands the notice list to the adapter. The
 * adapter must exist before the request is sent, because the callback writes into it.
 */
package com.tallatix.im.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.tallatix.im.DemoCache;
import com.tallatix.im.R;
import com.tallatix.im.main.activity.ZiXunXiangQingActivity;
import com.tallatix.im.main.adapter.ZiXunAdapter;
import com.tallatix.im.main.bean.ZiXunBean;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InformationFragment extends Fragment {

    private Activity mActivity;
    /**
     * Static, so it is shared by all instances; it is set from getView() in onActivityCreated.
     */
    private static View view;

    /**
     * Created lazily in requesData and reused by convertResponse for every response.
     */
    private Gson mGson;
    private ZiXunAdapter mZiXunAdapter;
    private RecyclerView mRecyclerView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        // Kept so that onActivityCreated can attach the layout manager and adapter; it is null
        // until this method runs.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.zixun_RecyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        view = getView();
        mActivity = getActivity();
        mZiXunAdapter = new ZiXunAdapter(mActivity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setAdapter(mZiXunAdapter);
        // Called only after setAdapter, since onSuccess calls setNewData on mZiXunAdapter.
        requesData();

        mZiXunAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.zixun_root) {
                    // The cast holds because the adapter's data is the oaNotifies list given to
                    // setNewData.
                    ZiXunBean.ObjBean.OaNotifiesBean bean = (ZiXunBean.ObjBean.OaNotifiesBean) adapter.getData().get(position);
                    // The read flag is set before notifyItemChanged so the row redraws in its read
                    // state, and before the extra is built so isRead reads back the value just
                    // set.
                    bean.setRemarks("1");
                    adapter.notifyItemChanged(position, bean);
                    Intent intent = new Intent(mActivity, ZiXunXiangQingActivity.class);
                    intent.putExtra("content", bean.getContent());
                    intent.putExtra("isRead", "1".equals(bean.getRemarks()));
                    startActivity(intent);
                }
            }
        });
    }

    public void requesData() {
        if (mGson == null) {
            mGson = new Gson();
        }
        String accid = DemoCache.getAccount();
        // Sends type and accid as form parameters and tags the request with the activity, so OkGo
        // can cancel it by that tag.
        OkGo.<ZiXunBean>post("http://im.example/im-api/tl/api/getattachmsg")
                .tag(getActivity())
                .params("type", "tl007")
                .params("accid", accid)
                .execute(new AbsCallback<ZiXunBean>() {

                    @Override
                    public void onSuccess(Response<ZiXunBean> response) {
                        ZiXunBean mZiXunBean = response.body();
                        // A null body or null obj leaves the current list unchanged; a null
                        // oaNotifies list is still passed to setNewData.
                        if (mZiXunBean != null && mZiXunBean.getObj() != null) {
                            List<ZiXunBean.ObjBean.OaNotifiesBean> oaNotifies = mZiXunBean.getObj().getOaNotifies();
                            mZiXunAdapter.setNewData(oaNotifies);
                        }
                    }

                    @Override
                    public ZiXunBean convertResponse(okhttp3.Response response) throws Throwable {
                        // Runs before onSuccess. string() reads and consumes the whole body, so it
                        // can be read only once.
                        String jsonStr = response.body().string();
                        ZiXunBean ziXunBean = mGson.fromJson(jsonStr, ZiXunBean.class);
                        return ziXunBean;
                    }

                });
    }


    // Makes every image in the HTML scale to the full width
    private String getNewContent(String htmltext) {
        // Jsoup.parse wraps a fragment in html, head and body tags, so the returned string is a
        // full document, not the original fragment.
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            // attr returns the element, so the calls chain; any existing width or height is
            // overwritten.
            element.attr("width", "100%").attr("height", "auto");
        }
        return doc.toString();
    }
}
