package com.dravevo.redcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravevo.redcore.ui.activity.MainActivity;
import com.tallatix.im.main.fragment.TXLFragment;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the contacts tests share: a user logged in through the login screen, the main screen
 * with its IM login done, the contacts tab, and reading and tapping list rows.
 */
public abstract class ImTestSupport extends AppTestSupport {

    /** zhangwei on the main screen, logged in to the IM service, with the contacts tab open. */
    protected TXLFragment openContacts() throws Exception {
        MainActivity main = MainScreen.signIn("zhangwei", "Redcore2024");
        main.findViewById(R.id.linear04).performClick();
        TXLFragment[] txl = new TXLFragment[1];
        // Both the fragment and its view must exist, because rows are read from that view.
        waitFor("contacts tab", () -> (txl[0] = find(main, TXLFragment.class)) != null && txl[0].getView() != null);
        return txl[0];
    }

    /** The fragment of this class anywhere under the activity's fragments, or null. */
    public static <T extends Fragment> T find(android.support.v4.app.FragmentActivity activity, Class<T> cls) {
        // This is a breadth-first search over a copy, since child fragments are appended while the
        // index loop runs and it reaches them.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            // Only added fragments are searched, because a fragment that isn't attached has no
            // child fragment manager to ask.
            if (f.isAdded()) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** The texts of the list's rows (every visible TextView of each row, joined by '|'). */
    public static List<String> rows(RecyclerView list) {
        // A fixed 1080 by 4000 px layout makes the RecyclerView create its children; rows that
        // don't fit within 4000 px are not bound and so are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so no empty fields appear between bars; "A", "" and "B" give
        // "A|B".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) v).getText());
        }
        // Nested lists are not read into the row.
        if (v instanceof android.view.ViewGroup && !(v instanceof RecyclerView)) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The row of the list whose texts contain the text, failing when there is none. */
    public static View row(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // This is a substring match and the first row wins, so "Li" also finds "Lin".
            if (rows.get(i).contains(text)) {
                // The index of rows equals the child index, because rows() reads getChildAt in
                // order and no layout happens in between.
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /** Waits until an activity of this class is started and builds it with (a copy of) that intent. */
    public static <T extends Activity> T startedActivity(Class<T> cls) throws Exception {
        // The activity is built from a parceled copy, so it shares no extras objects with the
        // screen that started it.
        return Robolectric.buildActivity(cls, parceled(waitForStarted(cls))).setup().get();
    }

    /** Hands the answer of a screen started for a result back to the screen that started it. */
    public static void returnResult(Activity from, Activity to) {
        // The result is matched to its request through the intent that started 'from'; parceled
        // passes a missing result intent through as null.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), parceled(shadowOf(from).getResultIntent()));
    }

    /** A copy of the intent as another process gets it: through a Parcel, so no object is shared. */
    public static Intent parceled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The position is rewound so reading starts where writing began.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled even when reading it throws.
            parcel.recycle();
        }
    }
}
