/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

/** Makes and fills the row view of one item type; made by ContactDataAdapter through its no-arg constructor. */
public abstract class AbsContactViewHolder<T extends AbsContactItem> {

    protected Context context;
    private View view;

    public final View create(Context context) {
        this.context = context;
        view = inflate(LayoutInflater.from(context));
        view.setTag(this);
        return view;
    }

    public View getView() {
        return view;
    }

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);

    protected int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
