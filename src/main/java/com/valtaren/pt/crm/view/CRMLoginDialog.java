/*
 * Shows a login form for the CRM account that the back key cannot close, and reports the user's
 * choice through CRMLoginDialogBtnOnClickListener. The view is inflated and its widgets are looked
 * up only in onCreate, so the public widget fields and the error label stay null until the dialog
 * is first shown, and serErrorMsg guards against that. Clicking login trims both inputs and shows
 * an inline error if either is empty; otherwise it dismisses the dialog and passes the trimmed
 * name and password to the listener. The cancel button and the close image both dismiss the dialog
 * and report cancel, and the eye image toggles how the password field is masked.
 */
package com.valtaren.pt.crm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.pt.R;

public class CRMLoginDialog extends Dialog {
    /**
     * Receives login and cancel events and may be null; in that case cancel still dismisses, but a
     * valid login click leaves the dialog open and does nothing.
     */
    private CRMLoginDialogBtnOnClickListener loginDialogBtnOnClickListener;
    private Context mContext ;
    private View view;
    /**
     * Password toggle state, flipped on each eye-image click and mirrored into the image's
     * selected state; it is false before the first click.
     */
    private boolean isShow = false;

    /**
     * Assigned in initView during onCreate, so these are null until the dialog is first shown.
     */
    public EditText userPsdEt, userNameEt ;
    public Button   loginBtn, cancelBtn;
    public ImageView clearUserNameImg, clearUserPsdImg, showUserPsdImg;
    public TextView errorTv;

    public CRMLoginDialog(@NonNull Context context, CRMLoginDialogBtnOnClickListener loginDialogBtnOnClickListener) {
        super(context);
        this.mContext = context ;
        this.loginDialogBtnOnClickListener = loginDialogBtnOnClickListener;
        // With cancel disabled, the back key does not close the dialog, so only the handlers wired
        // in initView and createParamater dismiss it.
        setCancelable(false);
    }

    private void initView(){
        userNameEt = view.findViewById(R.id.et_user_name);
        userPsdEt = view.findViewById(R.id.et_password);

        loginBtn = view.findViewById(R.id.vpn_dialog_btn_login);
        cancelBtn = view.findViewById(R.id.vpn_dialog_btn_cancle);

        clearUserNameImg = view.findViewById(R.id.iv_clear_user_name);
        clearUserPsdImg = view.findViewById(R.id.iv_clear_password);
        showUserPsdImg = view.findViewById(R.id.iv_show_password);

        errorTv =  view.findViewById(R.id.dialog_crm_error_tv);

        // The close image reports cancel before dismissing, the reverse of cancelBtn's order, so
        // here the listener runs while the dialog is still showing.
        view.findViewById(R.id.img_clear).setOnClickListener(v -> {
            if (loginDialogBtnOnClickListener != null){
                loginDialogBtnOnClickListener.onCRMCancelBtnClick();
            }
            dismiss();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dialog无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title feature has to be requested before setContentView, which is why it comes
        // first; initView then needs the inflated view, and createParamater needs the widgets that
        // initView found.
        view = LayoutInflater.from(mContext).inflate(R.layout.crm_login_dialog, null);
        setContentView(view);
        initView();
        createParamater();
        loadData();
    }

    private void loadData() {

    }

    /**
     * The null check turns calls made before onCreate into no-ops instead of crashes, so a message
     * sent that early is lost.
     */
    public void serErrorMsg(String message){
        if (errorTv != null){
            errorTv.setText(message);
        }
    }

    private void createParamater(){
        cancelBtn.setOnClickListener(v -> {
            dismiss();

            if (loginDialogBtnOnClickListener != null){
                loginDialogBtnOnClickListener.onCRMCancelBtnClick();
            }
        });
        // Clearing only empties the text; the watchers below then see blank text and leave the
        // icons' visibility as it was.
        clearUserNameImg.setOnClickListener(view -> userNameEt.setText(""));
        clearUserPsdImg.setOnClickListener(view -> userPsdEt.setText(""));
        showUserPsdImg.setOnClickListener(view -> {
            isShow = ! isShow;
            if(isShow){
                userPsdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else{
                userPsdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            showUserPsdImg.setSelected(isShow);
            // Setting the same text again and moving the selection to its length puts the cursor
            // at the end after the input type changes; for "abc" the selection becomes 3. This is
            // skipped when the field is empty.
            if (userPsdEt.getText().toString().length()>0){
                userPsdEt.setText(userPsdEt.getText().toString());
                userPsdEt.setSelection(userPsdEt.getText().toString().length());
            }
        });
        loginBtn.setOnClickListener(v -> {
            // Both fields are trimmed before the check, so whitespace-only input counts as empty.
            // The name is checked first, so with both fields empty only the name message appears.
            if (TextUtils.isEmpty(userNameEt.getText().toString().trim())){
                CRMLoginDialog.this.serErrorMsg("账号不能为空");
                return;
            }    if (TextUtils.isEmpty(userPsdEt.getText().toString().trim())){
                CRMLoginDialog.this.serErrorMsg("密码不能为空");
                return;
            }
            if (loginDialogBtnOnClickListener != null){
                // Dismisses before calling back; the listener receives the trimmed name and
                // trimmed password.
                CRMLoginDialog.this.dismiss();
                loginDialogBtnOnClickListener.onCRMLoginBtnClick(userNameEt.getText().toString().trim(), userPsdEt.getText().toString().trim());
            }
        });

        userPsdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text does not reveal the icons; this watcher only ever makes
                // them visible.
                if (s.toString().trim().length() > 0){
                    CRMLoginDialog.this.clearUserPsdImg.setVisibility(View.VISIBLE);
                    CRMLoginDialog.this.showUserPsdImg.setVisibility(View.VISIBLE);
                }
            }
        });

        userNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0){
                    CRMLoginDialog.this.clearUserNameImg.setVisibility(View.VISIBLE);
                }
            }
        });

        // Clears the error label each time onCreate runs.
        errorTv.setText("");
    }

    public interface CRMLoginDialogBtnOnClickListener{
        void onCRMLoginBtnClick(String userName, String userPsd);
        void onCRMCancelBtnClick();
    }
}
