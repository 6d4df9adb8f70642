/*
 * Pull-to-refresh layout that gives up a gesture to horizontally scrolling children. It records
 * where each touch starts. On a move, once the horizontal distance exceeds both the touch slop and
 * the vertical distance, it flags the gesture and stops intercepting until the gesture ends;
 * otherwise SwipeRefreshLayout decides as usual. Example: with a slop of 16, a start at (100,100)
 * and a move to (130,110) give 30 against 10, so the gesture goes to the child.
 */
package com.dravevo.redcore.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dravevo.redcore.R;

/**
 * 重写了SwipeRefreshLayout的onIntercept方法，与ViewPager之间的冲突。
 */
public class CoreSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float mStartY;
    private float mStartX;
    /**
     * True from the first horizontal move until UP, CANCEL or the next DOWN.
     */
    private boolean isVpDragger;

    public CoreSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); // 用于确定滑动的最小距离
        setColorSchemeResources(R.color.colorPrimary);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once flagged, later moves return false at once without asking the parent class.
                if (isVpDragger) {
                    return false;
                }
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - mStartX);
                float distanceY = Math.abs(endY - mStartY);
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    isVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mStartX = ev.getX();
                isVpDragger = false;
                break;
        }
        // 做其他触发条件的事
        return super.onInterceptTouchEvent(ev);
    }
}
