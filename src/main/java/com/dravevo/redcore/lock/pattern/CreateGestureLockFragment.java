package com.dravevo.redcore.lock.pattern;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.redcore.R;
import com.dravevo.redcore.ui.view.gesture.GestureLockView;

/**
 * Draws a new gesture lock password: the pattern is drawn twice, and once both drawings match it
 * is stored through {@link Utils} and the host activity's {@link OnInteractionListener#success()}
 * is called. The host must implement OnInteractionListener.
 */
public class CreateGestureLockFragment extends Fragment implements GestureLockView.OnGestureListener {

    public interface OnInteractionListener {
        void success();
    }

    private TextView mHintView;
    private GestureLockView mGestureLockView;

    /**
     * The first drawing, waiting for its confirmation; null while the first one is awaited.
     */
    private String mFirstPattern;

    public CreateGestureLockFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_gesture_lock, container, false);
        mHintView = view.findViewById(R.id.tv_gesture_hint);
        mGestureLockView = view.findViewById(R.id.glv_gesture);
        mGestureLockView.setOnGestureListener(this);
        showHint();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are released here. reset and showHint can run without a view and check for
        // null.
        mHintView = null;
        mGestureLockView = null;
    }

    /**
     * Forgets the first drawing, so the next one starts over.
     */
    public void reset() {
        mFirstPattern = null;
        if (mGestureLockView != null) {
            mGestureLockView.clear();
        }
        showHint();
    }

    @Override
    public void onGestureFinished(String pattern) {
        // The pattern has one character per point, so its length is the point count. A short
        // drawing keeps any first drawing already taken.
        if (pattern.length() < Utils.MIN_POINT_COUNT) {
            mGestureLockView.showWrong();
            mHintView.setText(getString(R.string.gesture_too_short, Utils.MIN_POINT_COUNT));
            return;
        }
        if (mFirstPattern == null) {
            mFirstPattern = pattern;
            // Cleared so the confirmation starts on an empty grid.
            mGestureLockView.clear();
            showHint();
            return;
        }
        if (!mFirstPattern.equals(pattern)) {
            // The first drawing is kept; the reset button starts over.
            mGestureLockView.showWrong();
            mHintView.setText(R.string.gesture_not_match);
            return;
        }
        // Saved before the host's success() runs, so the host already sees the password through
        // isGesturePasswordSet.
        Utils.saveGesturePassword(getContext(), pattern);
        ((OnInteractionListener) getActivity()).success();
    }

    private void showHint() {
        if (mHintView != null) {
            mHintView.setText(mFirstPattern == null ? R.string.gesture_draw_new : R.string.gesture_draw_again);
        }
    }
}
