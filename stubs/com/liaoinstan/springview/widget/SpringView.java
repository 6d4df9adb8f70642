/* Stand-in for SpringView (com.liaoinstan.springview, not served by any registry): only the members this app calls. */
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.DefaultFooter;

/**
 * A container around a scrolling view (for example a RecyclerView). Dragging down when the
 * content is at its top calls onRefresh; dragging up when it is at its end shows the footer and
 * calls onLoadmore; further drags are ignored until onFinishFreshAndLoad hides the footer.
 */
public class SpringView extends FrameLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private OnFreshListener mListener;
    private View mFooterView;
    private boolean mBusy;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnFreshListener listener) {
        mListener = listener;
    }

    public void setFooter(DefaultFooter footer) {
        if (mFooterView != null) removeView(mFooterView);
        mFooterView = footer == null ? null : footer.getView(this);
        if (mFooterView != null) {
            mFooterView.setVisibility(GONE);
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
    }

    /** Ends a refresh or load-more: the footer is hidden and new drags are taken again. */
    public void onFinishFreshAndLoad() {
        mBusy = false;
        if (mFooterView != null) mFooterView.setVisibility(GONE);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mFooterView) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || mBusy || mListener == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && !content.canScrollVertically(-1)
                        || dy < -mTouchSlop && !content.canScrollVertically(1)) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                mDragging = false;
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop) {
                    // there is no header to hold open, so a refresh does not block later drags
                    mListener.onRefresh();
                } else if (dy < -mTouchSlop) {
                    mBusy = true;
                    if (mFooterView != null) mFooterView.setVisibility(VISIBLE);
                    mListener.onLoadmore();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
