/* Stand-in for previewlibrary (com.previewlibrary, not served by any registry): only the members this app calls. */
package com.previewlibrary;

import android.app.Activity;
import android.util.Log;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a picture preview would show. The preview screen itself is not part of this
 * stand-in (it would need an activity declared in the manifest), so start() only records the
 * request and opens nothing.
 */
public class GPreviewBuilder {

    public enum IndicatorType {
        Number
    }

    private final Activity mActivity;
    private final ArrayList<IThumbViewInfo> mData = new ArrayList<>();
    private int mCurrentIndex;
    private boolean mSingleFling;
    private IndicatorType mType = IndicatorType.Number;

    private GPreviewBuilder(Activity activity) {
        mActivity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data) {
        mData.clear();
        if (data != null) mData.addAll(data);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling) {
        mSingleFling = singleFling;
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        mType = type;
        return this;
    }

    public void start() {
        Log.i("GPreviewBuilder", "picture preview not available: " + mData.size() + " picture(s), index "
                + mCurrentIndex + ", singleFling " + mSingleFling + ", indicator " + mType
                + (mActivity == null ? "" : ", from " + mActivity.getClass().getSimpleName()));
    }
}
