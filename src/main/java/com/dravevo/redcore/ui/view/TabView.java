/*
 * Bottom navigation bar of five tabs, inflated from a layout, that keeps one tab highlighted and
 * reports tab changes and double taps to a single listener. Clicks on the five containers go
 * through onClick. onClick times the taps to tell a single tap from a double tap, and single taps
 * end in switchState. switchState records the previous and new index, tells the listener, and then
 * moves the selected state to the matching label and icon. The second tab delays its switch by 200
 * ms on the Handler, so that a quick second tap can cancel it and report a double tap instead.
 */
package com.dravevo.redcore.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.redcore.R;
import com.dravevo.redcore.tools.VCRMApp;

public class TabView extends LinearLayout implements View.OnClickListener {
  private OnTabChangeListener mOnTabChangedListener;
  /**
   * Current tab index. It is -1 until the first switch, so the first onTabChange reports -1 as the
   * last index.
   */
  private int mState = -1;
  private int lastIndex = 0;
  /**
   * Tap timestamps in milliseconds for the first tab. The second tab uses its own pair below, so
   * taps on different tabs never combine into a double tap.
   */
  long mLastTime = 0 ,mCurTime = 0 ;
  long lastTime = 0,curTime=0;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.linear01:
        mLastTime = mCurTime;
        mCurTime = System.currentTimeMillis();
        // Example: taps at 1000 and 1150 ms give 150 < 200, so this is a double tap. Both stamps
        // are then zeroed, so a third tap compares against 0 and counts as a single tap. The first
        // tap also compares against 0, so it is always a single tap.
        if (mCurTime - mLastTime < 200) {
          mCurTime = 0;
          mLastTime = 0;
          if (mOnTabChangedListener != null) {
            mOnTabChangedListener.onDoubleClick(0);

          }
        } else {
          switchState(0);
        }
        break;
      case R.id.linear02:
        lastTime = curTime;
        click = true;
        curTime = System.currentTimeMillis();
        if (curTime - lastTime < 200) {
          curTime = 0;
          lastTime = 0;
          click = false;
          // Cancels the switch posted by the first tap, so a double tap reports onDoubleClick(1)
          // without changing tabs.
          mHandle.removeCallbacks(mRunnable);
          if (mOnTabChangedListener != null) {

            mOnTabChangedListener.onDoubleClick(1);
          }
        } else {
          // The switch to tab 1 runs 200 ms later through mRunnable unless a second tap arrives
          // first. A tap after that delay finds the switch already done and posts a new one.
          mHandle.postDelayed(mRunnable, 200);
        }
        break;
      case R.id.linear03:
        switchState(2);
        break;
      case R.id.linear04:
        switchState(3);
        break;
      case R.id.linear05:
        switchState(4);
        break;
      default:
        mCurTime = 0;
        mLastTime = 0;
        curTime=0;
        lastTime=0;
        break;

    }
  }


  public interface OnTabChangeListener {
    void onTabChange(int curIndex, int lastIndex);

    void onDoubleClick(int index);
  }

  private final TextView mStateButton1;
  private final TextView mStateButton2;
  private final TextView mStateButton3;
  private final TextView mStateButton4;
  private final TextView mStateButton5;
  private LinearLayout linear01,linear02,linear03,linear04,linear05;
  private ImageView image01,image02,image03,image04,image05;
  private final Handler mHandle;
  private TextView tv_view;
  private boolean click;
  private final Runnable mRunnable;

  public TabView(Context context) {
    this(context, null);
  }

  public TabView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, R.layout.bottom_view_tab, this);
    setPadding(0, getResources().getDimensionPixelOffset(R.dimen.tab_vew_padding_top), 0, 0);

    mStateButton1 = findViewById(R.id.button_state1);
    mStateButton2 = findViewById(R.id.button_state2);
    mStateButton3 = findViewById(R.id.button_state3);
    mStateButton4 = findViewById(R.id.button_state4);
    mStateButton5 = findViewById(R.id.button_state5);
    linear01=(LinearLayout)findViewById(R.id.linear01);
    linear02=(LinearLayout)findViewById(R.id.linear02);
    linear03=(LinearLayout)findViewById(R.id.linear03);
    linear04=(LinearLayout)findViewById(R.id.linear04);
    linear05=(LinearLayout)findViewById(R.id.linear05);
    image01=(ImageView)findViewById(R.id.image01);
    image02=(ImageView)findViewById(R.id.image02);
    image03=(ImageView)findViewById(R.id.image03);
    image04=(ImageView)findViewById(R.id.image04);
    image05=(ImageView)findViewById(R.id.image05);
    linear01.setOnClickListener(this);
    linear02.setOnClickListener(this);
    linear03.setOnClickListener(this);
    linear04.setOnClickListener(this);
    linear05.setOnClickListener(this);
    // The no-argument Handler binds to the Looper of the thread that builds the view, so mRunnable
    // runs on that thread.
    mHandle = new Handler();
    tv_view = (TextView) findViewById(R.id.tv_view);
    mRunnable = new Runnable() {
      public void run() {
        switchState(1);
      }
    };
  }

  public void setOnTabChangeListener(OnTabChangeListener listener) {
    mOnTabChangedListener = listener;
  }

  public void setCurrentTab(int index) {
    switchState(index);
  }
  /**
   * performClick goes through onClick, so the same tap timing applies. For example, buttonClick(1)
   * switches only after 200 ms. Indices outside 0 to 4 do nothing.
   */
  public void buttonClick(int index){
    switch (index){
      case 0:
        linear01.performClick();
        break;
      case 1:
        linear02.performClick();
        break;
      case 2:
        linear03.performClick();
        break;
      case 3:
        linear04.performClick();
        break;
      case 4:
        linear05.performClick();
        break;
    }
  }
  public void switchState(int state) {

    // Tab 1 stays unreachable until the app info is loaded. A toast is shown, and both indices and
    // highlights stay unchanged.
    if (state == 1 && VCRMApp.getInstance().getAppInfo() == null) {

      Toast.makeText(mStateButton1.getContext(), "VCRM正在加载，请稍后", Toast.LENGTH_SHORT).show();
      return;
    }

    lastIndex = mState;
    mState = state;
    if (mOnTabChangedListener != null) {
      // This return comes after both indices are updated. Re-selecting tab 2 therefore leaves
      // lastIndex at 2 and skips the redraw. Without a listener, the same index is redrawn
      // instead.
      if (mState == lastIndex) return;
      mOnTabChangedListener.onTabChange(mState, lastIndex);
    }

    mStateButton1.setSelected(false);
    mStateButton2.setSelected(false);
    mStateButton3.setSelected(false);
    mStateButton4.setSelected(false);
    mStateButton5.setSelected(false);


    image01.setSelected(false);
    image02.setSelected(false);
    image03.setSelected(false);
    image04.setSelected(false);
    image05.setSelected(false);
    // A state outside 0 to 4 leaves every tab cleared.
    switch (mState) {
      case 0:
        mStateButton1.setSelected(true);
        image01.setSelected(true);
        break;
      case 1:
        mStateButton2.setSelected(true);
        image02.setSelected(true);
        break;
      case 2:
        mStateButton3.setSelected(true);
        image03.setSelected(true);
        break;
      case 3:
        mStateButton4.setSelected(true);
        image04.setSelected(true);
        break;
      case 4:
        mStateButton5.setSelected(true);
        image05.setSelected(true);
        break;
    }
  }

  public int getLastIndex() {
    return lastIndex;
  }

  public void setUnread(boolean show) {
    // INVISIBLE keeps the badge's layout space, so hiding it does not shift the tab.
    tv_view.setVisibility(show ? VISIBLE : View.INVISIBLE);
  }


}
