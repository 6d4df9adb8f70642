package com.tallatix.im.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tallatix.im.main.model.MainTab;

/**
 * Base of a tab page of the IM home whose page is inflated lazily: the fragment starts as an
 * empty frame, and the tab's layout (MainTab.layoutId of the tab set with setContainerId) is
 * inflated into it the first time the tab becomes current, after which onInit runs.
 */
public abstract class MainTabFragment extends Fragment {

    private int containerId;

    private boolean loaded = false;

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view gets its page inflated again.
        loaded = false;
    }

    /**
     * Called when the tab becomes current. The first call after the view exists inflates the page
     * and runs onInit; later calls do nothing.
     */
    public void onCurrent() {
        if (loaded) {
            return;
        }
        View view = getView();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) view;
        MainTab tab = MainTab.fromFragmentId(containerId);
        root.removeAllViews();
        if (tab != null && tab.layoutId != 0) {
            LayoutInflater.from(root.getContext()).inflate(tab.layoutId, root, true);
        }
        loaded = true;
        onInit();
    }

    /**
     * Sets the page up; its views can be found from getView().
     */
    protected abstract void onInit();

    protected void showKeyboard(boolean isShow) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = getActivity().getCurrentFocus();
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
