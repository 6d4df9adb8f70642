package com.dravevo.redcore.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.chenglei1986.statusbar.StatusBarColorManager;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseIntentBuilder;
import com.dravevo.redcore.base.ToolbarActivity;
import com.dravevo.redcore.tools.KeyBoardTool;
import com.dravevo.redcore.tools.TextTool;
import com.dravevo.redcore.tools.ToastTool;
import com.dravevo.redcore.tools.ViewTool;

public class ServerConfigActivity extends ToolbarActivity {

  @BindView(R.id.toolbar) protected Toolbar mToolbar;
  @BindView(R.id.confirm_server_config) protected AppCompatTextView mConfirmButton;
  @BindView(R.id.tv_scheme) protected TextView mServerSchemeView;
  @BindView(R.id.iv_nav_top) protected ImageView mNavView;
  @BindView(R.id.et_server_host) protected EditText mServerHostView;

  private PopupWindow mSchemePopupWindow;

  @SuppressLint("SetTextI18n")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_server_config);
    ButterKnife.bind(this);

    new StatusBarColorManager(this).setStatusBarColor(getResources().getColor(R.color.white),
        false, false);

    initToolBar(mToolbar);
    mToolbar.setTitle(R.string.server_config);

    // The empty default means that on first use the label keeps its layout text and the host field
    // starts empty.
    final String serverUrl = PreferenceManager.getDefaultSharedPreferences(this)
        .getString("SP_SERVER_URL", "");
    String serverHost = serverUrl;

    if (!TextUtils.isEmpty(serverUrl)) {
      Uri uri = Uri.parse(serverUrl);
      if (uri != null) {
        final String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
          mServerSchemeView.setText(scheme + "://");
          serverHost = serverUrl.substring(scheme.length() + 3);
        }
      }
    }

    // The hint is the example URL with its scheme removed: indexOf("//") is 5, so substring(7)
    // yields "server.example".
    mServerHostView.setHint("http://server.example"
        .substring("http://server.example".indexOf("//") + 2));

    mServerHostView.requestFocus();
    mServerHostView.setText(serverHost);
    // Placing the cursor at the end of the restored host means typing appends to it.
    mServerHostView.setSelection(serverHost.length());
  }

  @SuppressLint("SetTextI18n")
  @OnClick(R.id.tv_scheme)
  public void onViewClicked() {
    // The popup is rebuilt on every tap, and each option writes its scheme into the label and then
    // dismisses the popup.
    View contentView = View.inflate(this, R.layout.bg_server_selected, null);
    contentView.findViewById(R.id.actv_http_scheme).setOnClickListener(v -> {
      mServerSchemeView.setText("http://");
      mSchemePopupWindow.dismiss();
    });
    contentView.findViewById(R.id.actv_https_scheme).setOnClickListener(v -> {
      mServerSchemeView.setText("https://");
      mSchemePopupWindow.dismiss();
    });

    // The width is a quarter of the window, for example 270 px on a window 1080 px wide; the true
    // argument makes the popup focusable.
    mSchemePopupWindow = new PopupWindow(contentView, ViewTool.getWindowWidth(this) / 4, ViewGroup
        .LayoutParams.WRAP_CONTENT, true);
    mSchemePopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color
        .transparent));
    // The arrow points up while the popup is shown and switches back down however the popup is
    // dismissed.
    mSchemePopupWindow.setOnDismissListener(() -> mNavView.setImageResource(R.drawable
        .ic_arrow_bottom));

    mSchemePopupWindow.showAsDropDown(mServerSchemeView, -2, 22);
    mNavView.setImageResource(R.drawable.ic_arrow_top);
  }

  @OnClick(R.id.confirm_server_config)
  protected void saveServerUrl() {
    String serverScheme = mServerSchemeView.getText().toString();
    String serverHost = TextTool.removeBlank(mServerHostView.getText().toString());
    // An empty host is saved as an empty string with no scheme in front of it, which clears the
    // stored URL.
    if (!TextUtils.isEmpty(serverHost)) {
      serverHost = serverScheme + serverHost;
    }
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .putString("SP_SERVER_URL", serverHost)
        .apply();
    ToastTool.show(this, getString(R.string.server_url_updated));
    this.finish();
  }

  @Override
  public void finish() {
    KeyBoardTool.hideKeyBoard(this);
    super.finish();
  }

  public static final class ServerConfigIntentBuilder extends BaseIntentBuilder {

    /**
     * This constructor is package-private, so only code in this package can create the builder.
     */
    ServerConfigIntentBuilder(Context context) {
      super(context);
    }

    @Override
    protected Class<?> getTargetClazz() {
      return ServerConfigActivity.class;
    }
  }
}
