/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.contact.core.viewholder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;

/** A section title row. */
public class LabelHolder extends AbsContactViewHolder<AbsContactItem> {

    private TextView text;

    @Override
    public View inflate(LayoutInflater inflater) {
        text = new TextView(context);
        text.setPadding(dp(16), dp(4), dp(16), dp(4));
        text.setBackgroundColor(Color.rgb(0xf0, 0xf0, 0xf0));
        text.setTextColor(Color.GRAY);
        return text;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, AbsContactItem item) {
        text.setText(item instanceof LabelItem ? ((LabelItem) item).getText() : "");
    }
}
