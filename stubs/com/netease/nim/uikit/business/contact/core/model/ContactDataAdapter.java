/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.business.contact.core.model;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A ListView adapter over the provider's contacts, split into the strategy's groups: the fixed rows of
 * onNonDataItems first, then each group (a title row when the group has a title, then its items by name),
 * groups in their order. Rows are made by the view holder registered for their item type.
 */
public abstract class ContactDataAdapter extends BaseAdapter {

    private final Context context;
    private final ContactGroupStrategy strategy;
    private final ContactDataProvider provider;
    private final SparseArray<Class<? extends AbsContactViewHolder<? extends AbsContactItem>>> holders = new SparseArray<>();
    private final List<Integer> viewTypes = new ArrayList<>();
    private List<AbsContactItem> items = new ArrayList<>();

    public ContactDataAdapter(Context context, ContactGroupStrategy strategy, ContactDataProvider provider) {
        this.context = context;
        this.strategy = strategy;
        this.provider = provider;
    }

    /** Called before a load starts. */
    protected abstract void onPreReady();

    /** Called after a load: whether the list is empty, an error text (null if none) and whether it went well. */
    protected abstract void onPostLoad(boolean empty, String error, boolean resultOk);

    /** Fixed rows shown above the data (null for none). */
    protected abstract List<AbsContactItem> onNonDataItems();

    /** Registers the view holder for rows of the item type; register every type before setting the adapter. */
    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder<? extends AbsContactItem>> holder) {
        holders.put(itemType, holder);
        if (!viewTypes.contains(itemType)) {
            viewTypes.add(itemType);
        }
    }

    /** Reads the contacts again and shows them (reload is accepted for the caller's sake; every load reads anew). */
    public void load(boolean reload) {
        onPreReady();
        List<AbsContactItem> result = new ArrayList<>();
        boolean ok = true;
        String error = null;
        try {
            List<AbsContactItem> fixed = onNonDataItems();
            if (fixed != null) {
                result.addAll(fixed);
            }
            result.addAll(group(provider.provide()));
        } catch (RuntimeException e) {
            ok = false;
            error = e.getMessage();
        }
        items = result;
        notifyDataSetChanged();
        onPostLoad(items.isEmpty(), error, ok);
    }

    private List<AbsContactItem> group(List<AbsContactItem> data) {
        Map<Integer, List<AbsContactItem>> byOrder = new TreeMap<>();
        Map<Integer, String> titles = new TreeMap<>();
        for (AbsContactItem item : data) {
            String group = strategy == null ? null : strategy.belongs(item);
            int order = strategy == null ? Integer.MAX_VALUE : strategy.orderOf(group);
            List<AbsContactItem> members = byOrder.get(order);
            if (members == null) {
                members = new ArrayList<>();
                byOrder.put(order, members);
                titles.put(order, strategy == null ? null : strategy.titleOf(group));
            }
            members.add(item);
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        List<AbsContactItem> result = new ArrayList<>();
        for (Map.Entry<Integer, List<AbsContactItem>> entry : byOrder.entrySet()) {
            List<AbsContactItem> members = entry.getValue();
            Collections.sort(members, new Comparator<AbsContactItem>() {
                @Override
                public int compare(AbsContactItem left, AbsContactItem right) {
                    return collator.compare(nameOf(left), nameOf(right));
                }
            });
            String title = titles.get(entry.getKey());
            if (title != null && !title.isEmpty()) {
                result.add(new LabelItem(title));
            }
            result.addAll(members);
        }
        return result;
    }

    private static String nameOf(AbsContactItem item) {
        if (item instanceof ContactItem) {
            IContact contact = ((ContactItem) item).getContact();
            String name = contact.getDisplayName();
            return name != null ? name : String.valueOf(contact.getContactId());
        }
        return "";
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, viewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        int index = viewTypes.indexOf(items.get(position).getItemType());
        return index < 0 ? IGNORE_ITEM_VIEW_TYPE : index;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(items.get(position) instanceof LabelItem);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = items.get(position);
        AbsContactViewHolder<AbsContactItem> holder = null;
        if (convertView != null && convertView.getTag() instanceof AbsContactViewHolder) {
            holder = (AbsContactViewHolder<AbsContactItem>) convertView.getTag();
        }
        Class<? extends AbsContactViewHolder<? extends AbsContactItem>> holderClass = holders.get(item.getItemType());
        if (holder == null || holderClass == null || holder.getClass() != holderClass) {
            if (holderClass == null) {
                // No holder for this type: an empty row keeps the positions right.
                return new View(context);
            }
            try {
                holder = (AbsContactViewHolder<AbsContactItem>) holderClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make view holder " + holderClass.getName(), e);
            }
            convertView = holder.create(context);
        }
        holder.refresh(this, position, item);
        return convertView;
    }
}
