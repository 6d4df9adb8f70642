/* Stand-in for the NetEase IM UI kit com.netease.nim.uikit (outside code, not in the tree): only the members this app calls. */
package com.netease.nim.uikit.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base activity of the kit's screens. It keeps mContext/mActivity, sets up a layout toolbar as the action bar,
 * and passes every options-menu click to the listeners registered with setLisnter (tab fragments that
 * handle the toolbar menu of their host).
 */
public abstract class UI extends AppCompatActivity {

    private static final String TAG = "UI";

    /** This activity; set in onCreate before subclass code runs. */
    protected Context mContext;
    protected Activity mActivity;

    private Toolbar toolbar;
    private final List<Menuonclicklisnter> menuListeners = new CopyOnWriteArrayList<>();

    /** Told of every options-menu item click of the host activity. */
    public interface Menuonclicklisnter {
        void menuClick(MenuItem item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
        super.onCreate(savedInstanceState);
    }

    /** Registers a menu-click listener (once; registering again changes nothing). */
    public void setLisnter(Menuonclicklisnter listener) {
        if (listener != null && !menuListeners.contains(listener)) {
            menuListeners.add(listener);
        }
    }

    /** Unregisters a menu-click listener. */
    public void remove(Menuonclicklisnter listener) {
        menuListeners.remove(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        for (Menuonclicklisnter listener : menuListeners) {
            listener.menuClick(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /** The toolbar set with setToolBar2, or null before that. */
    public Toolbar getToolBar() {
        return toolbar;
    }

    /**
     * Makes the layout's Toolbar (toolbarId) the action bar, so options menus go into it, and shows the
     * title in the layout's own TextView (titleTextId) instead of the bar's built-in title.
     */
    public void setToolBar2(int toolbarId, ToolBarOptions options, int titleTextId) {
        View view = findViewById(toolbarId);
        if (!(view instanceof Toolbar)) {
            return;
        }
        toolbar = (Toolbar) view;
        try {
            setSupportActionBar(toolbar);
        } catch (IllegalStateException e) {
            // The theme already gives the window an action bar; the toolbar then stays a plain view.
            Log.w(TAG, "toolbar not used as action bar: " + e.getMessage());
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        View title = findViewById(titleTextId);
        if (options != null && options.titleString != null && title instanceof TextView) {
            ((TextView) title).setText(options.titleString);
        }
    }

    /** Shows the soft keyboard for the focused view, or hides it. */
    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = getCurrentFocus();
        if (isShow) {
            if (focus == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(focus, 0);
            }
        } else if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
