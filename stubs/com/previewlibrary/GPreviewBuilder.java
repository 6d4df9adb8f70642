/* Stand-in for previewlibrary (com.previewlibrary, not served by any registry): only the members this app calls. */
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what the picture preview shows and opens it (GPreviewActivity). The preview shows just
 * the picture at the current index, with no indicator and no gestures, so setSingleFling and
 * setType have nothing to set.
 */
public class GPreviewBuilder {

    public enum IndicatorType {
        Number
    }

    private final Activity mActivity;
    private final ArrayList<IThumbViewInfo> mData = new ArrayList<>();
    private int mCurrentIndex;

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
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        return this;
    }

    public void start() {
        mActivity.startActivity(new Intent(mActivity, GPreviewActivity.class)
                .putExtra(GPreviewActivity.EXTRA_URL, mData.get(mCurrentIndex).getUrl()));
    }
}
