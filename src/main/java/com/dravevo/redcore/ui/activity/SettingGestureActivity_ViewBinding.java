/*
 * Binds the gesture settings screen's back image, label, switch and gesture row into the activity.
 * Both the back image and the gesture row send their taps to the single onViewClicked(View),
 * passing the tapped view so the handler can switch on its id. unbind() clears the fields and both
 * listeners, and works only once.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class SettingGestureActivity_ViewBinding implements Unbinder {
  private SettingGestureActivity target;

  /**
   * Holds the back image so that unbind() can detach its listener.
   */
  private View view2131755264;

  /**
   * Holds the gesture row so that unbind() can detach its listener.
   */
  private View view2131755448;

  @UiThread
  public SettingGestureActivity_ViewBinding(SettingGestureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingGestureActivity_ViewBinding(final SettingGestureActivity target, View source) {
    this.target = target;

    View view;
    // If the layout lacks the id, the required lookup throws at bind time.
    view = Utils.findRequiredView(source, R.id.act_acc_manager_back_img, "field 'actAccManagerBackImg' and method 'onViewClicked'");
    target.actAccManagerBackImg = Utils.castView(view, R.id.act_acc_manager_back_img, "field 'actAccManagerBackImg'", ImageView.class);
    view2131755264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through so onViewClicked can route by id; a debounced double
        // tap finishes only once.
        target.onViewClicked(p0);
      }
    });
    target.txt = Utils.findRequiredViewAsType(source, R.id.txt, "field 'txt'", TextView.class);
    // Only the field is bound here; the activity attaches the switch's own change listener itself.
    target.gestureSwitch = Utils.findRequiredViewAsType(source, R.id.gesture_switch, "field 'gestureSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.frag_setting_gesture, "field 'fragSettingGesture' and method 'onViewClicked'");
    target.fragSettingGesture = Utils.castView(view, R.id.frag_setting_gesture, "field 'fragSettingGesture'", FrameLayout.class);
    view2131755448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The same handler as the back image; here the passed id selects the gesture-row branch.
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingGestureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind() hits the guard above.
    this.target = null;

    target.actAccManagerBackImg = null;
    target.txt = null;
    target.gestureSwitch = null;
    target.fragSettingGesture = null;

    // Detaching both listeners drops the anonymous classes' references to the activity.
    view2131755264.setOnClickListener(null);
    view2131755264 = null;
    view2131755448.setOnClickListener(null);
    view2131755448 = null;
  }
}
