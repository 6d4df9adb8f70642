/*
 * Holds one picture's address and the screen rectangle of its thumbnail. The caller must set the
 * rectangle through setBounds before handing the object to the preview; otherwise getBounds
 * returns null. The object crosses screens as a Parcelable, written and read back in the same
 * order: the url first, then the rectangle.
 */
package com.tallatix.im.main.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One picture handed to the zoom preview: its address and where its thumbnail sits on screen
 * (the preview grows out of that rectangle).
 */
public class UserViewInfo implements IThumbViewInfo {

    private String url;
    private Rect mBounds;

    public UserViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }

    public void setBounds(Rect bounds) {
        mBounds = bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        // Rect is itself Parcelable, so it is written nested; a null bounds is written and read
        // back as null.
        dest.writeParcelable(this.mBounds, flags);
    }

    protected UserViewInfo(Parcel in) {
        this.url = in.readString();
        // The read order must match writeToParcel; Rect's class loader lets the nested parcelable
        // be found.
        this.mBounds = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserViewInfo> CREATOR = new Parcelable.Creator<UserViewInfo>() {
        @Override
        public UserViewInfo createFromParcel(Parcel source) {
            return new UserViewInfo(source);
        }

        @Override
        public UserViewInfo[] newArray(int size) {
            return new UserViewInfo[size];
        }
    };
}
