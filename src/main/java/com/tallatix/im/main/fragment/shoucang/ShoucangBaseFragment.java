/*
 * Base for fragments that show a list of ShouCangBean.ObjBean items. onCreateView caches the
 * context, activity and a root view inflated from intiViewId. onActivityCreated then calls
 * initView before initData, so subclasses can use mView and mContext in both. setObjBean is how
 * callers push a list in.
 */
package com.tallatix.im.main.fragment.shoucang;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.im.main.fragment.shoucang.bean.ShouCangBean;

import java.util.List;

public abstract class ShoucangBaseFragment extends Fragment {
    /**
     * 上下文对象
     */
    public Context mContext;
    public Activity mActivity;
    public View mView;
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        mActivity = getActivity();
        // The view is inflated with no parent, so the container plays no part in building it.
        mView = View.inflate(getContext(), intiViewId(), null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    public abstract int intiViewId();

    public abstract void initData();

    public abstract void initView();

    public abstract void setObjBean(List<ShouCangBean.ObjBean> objBeens);

}
