/*
 * Binds the server configuration screen's toolbar, scheme label, arrow icon and host field into
 * the activity. It also wires two clicks: the confirm button calls saveServerUrl() and the scheme
 * label calls onViewClicked(). unbind() clears those fields, takes both listeners off and works
 * only once; a second call throws.
 */
package com.dravevo.redcore.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravevo.redcore.R;

public class ServerConfigActivity_ViewBinding implements Unbinder {
  private ServerConfigActivity target;

  /**
   * Holds the confirm button so that unbind() can detach its listener.
   */
  private View view2131755443;

  /**
   * Holds the scheme label so that unbind() can detach its listener.
   */
  private View view2131755439;

  @UiThread
  public ServerConfigActivity_ViewBinding(ServerConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServerConfigActivity_ViewBinding(final ServerConfigActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Each required lookup throws if the layout lacks the id, so a missing view shows up at bind
    // time.
    view = Utils.findRequiredView(source, R.id.confirm_server_config, "field 'mConfirmButton' and method 'saveServerUrl'");
    target.mConfirmButton = Utils.castView(view, R.id.confirm_server_config, "field 'mConfirmButton'", AppCompatTextView.class);
    view2131755443 = view;
    // The debouncing listener ignores rapid repeat taps, so one double tap does not save and
    // finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveServerUrl();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_scheme, "field 'mServerSchemeView' and method 'onViewClicked'");
    target.mServerSchemeView = Utils.castView(view, R.id.tv_scheme, "field 'mServerSchemeView'", TextView.class);
    view2131755439 = view;
    // Taps are debounced here too, so a double tap on the label builds and shows only one popup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mNavView = Utils.findRequiredViewAsType(source, R.id.iv_nav_top, "field 'mNavView'", ImageView.class);
    target.mServerHostView = Utils.findRequiredViewAsType(source, R.id.et_server_host, "field 'mServerHostView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind() hits the guard above.
    this.target = null;

    target.mToolbar = null;
    target.mConfirmButton = null;
    target.mServerSchemeView = null;
    target.mNavView = null;
    target.mServerHostView = null;

    // Detaching both listeners drops the anonymous classes' hold on the activity.
    view2131755443.setOnClickListener(null);
    view2131755443 = null;
    view2131755439.setOnClickListener(null);
    view2131755439 = null;
  }
}
