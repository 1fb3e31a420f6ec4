/*
 * Resets the password through phone verification in one update request. The phone field is
 * prefilled and locked when the signed-in user has a phone number, and a code request for any
 * other number is refused. Requesting a code starts the button countdown at once, before any
 * reply. Submit checks all four fields and sends the number, new password and code together. The
 * shared handler closes the loading dialog on every reply, toasts the code reply and finishes on
 * FORGET_PASSWORD_UPDATE.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.activity.util.TimeCounter;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.ForgetPasswordRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;

/**
 * 重置密码
 */
public class ResetPasswordVerifyCodeActivity extends Activity {

    private EditText phoneET;
    private EditText verifyCodeET;

    private EditText passwordET;
    private EditText passwordConfirmET;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_resetpassword_verifycode);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);
        initViews();
    }

    private void initViews(){
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        phoneET = findViewById(R.id.reset_phoe);
        // With no stored phone the field stays editable and any number can be entered; with one,
        // the number is shown and made unfocusable so it cannot be typed over.
        if(TextUtils.isEmpty(UserInfo.getInstance().getUserNode().getMobilePhone()) == false){
            phoneET.setText(UserInfo.getInstance().getUserNode().getMobilePhone());
            phoneET.setFocusable(false);
        }
        verifyCodeET = findViewById(R.id.reset_confirmnum_et);
        Button confirmNumBtn = findViewById(R.id.reset_confirmnum_btn);
        confirmNumBtn.setOnClickListener(verifyCodeBtnClick);
        passwordET = findViewById(R.id.reset_password);
        passwordConfirmET = findViewById(R.id.reset_confirm_password);
        Button submitBtn = findViewById(R.id.reset_vc_btn);
        submitBtn.setOnClickListener(submitBtnClick);

        loadingDialog = new LoadingDialog(this,null);
    }

    private View.OnClickListener verifyCodeBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNum = phoneET.getText().toString();
            TextUtils.isEmpty(UserInfo.getInstance().getUserNode().getMobilePhone());
            if(TextUtils.isEmpty(phoneNum)){
                Toast.makeText(ResetPasswordVerifyCodeActivity.this, "手机号不能为空",1000).show();
                return;
            }
            // Applies only when the user has a phone on record. For example, stored 123 and
            // entered 456 toasts and returns, while with no stored phone any non-empty number
            // passes.
            if(TextUtils.isEmpty(UserInfo.getInstance().getUserNode().getMobilePhone()) == false && phoneNum.equals(UserInfo.getInstance().getUserNode().getMobilePhone()) == false){
                Toast.makeText(ResetPasswordVerifyCodeActivity.this, "手机号非当前登录账户手机号",1000).show();
                return;
            }
            Button verifyButton = (Button)v;
            // The countdown starts before the request is sent, whatever its outcome, and runs on
            // the clicked view v cast to a Button.
            TimeCounter timeCounter = new TimeCounter(ResetPasswordVerifyCodeActivity.this,Constants.VERIFY_TIME,1000L,verifyButton);
            timeCounter.start();
            ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest();
            forgetPasswordRequest.verifyCodeRequest(phoneNum,handler);
        }
    };

    private View.OnClickListener submitBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNum = phoneET.getText().toString();
            String verifyCode = verifyCodeET.getText().toString();
            // Empty phone or code, and below them empty password fields, return without a toast;
            // only a password mismatch is reported.
            if(TextUtils.isEmpty(phoneNum) ||TextUtils.isEmpty(verifyCode)){
                return;
            }
            String password = passwordET.getText().toString();
            String passwordConfirm = passwordConfirmET.getText().toString();
            if(TextUtils.isEmpty(password) ||TextUtils.isEmpty(passwordConfirm)){
                return ;
            }
            if(password.equals(passwordConfirm) == false){
                Toast.makeText(ResetPasswordVerifyCodeActivity.this, "两次输入的密码不一样",1000).show();
                return;
            }
            if(loadingDialog != null){
                loadingDialog.showView(v);
            }
            ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest();
            // passwordConfirm is sent, and it equals password at this point because of the check
            // above.
            forgetPasswordRequest.udpatePasswordRequest(phoneNum,passwordConfirm,verifyCode,handler);
        }
    };

    private Handler handler = new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            // Closed before dispatch, so every reply type, success or not, dismisses it.
            if(loadingDialog != null){
                loadingDialog.closeView();
            }
            super.handleMessage(msg);
            switch (msg.what){
                // password reset done
                case Constants.FORGET_PASSWORD_UPDATE:
                    Toast.makeText(ResetPasswordVerifyCodeActivity.this, "密码重置成功",1000).show();
                    finish();
                    break;
                // verify code request answered
                case Constants.VERIFYCODE_MSG:
                    if(msg.obj != null){
                        // Here obj is a plain String, not the String array that the sign-up
                        // screen's VERIFYCODE_MSG carries, so the two handlers read this message
                        // differently.
                        String result = (String) msg.obj;
                        Toast.makeText(ResetPasswordVerifyCodeActivity.this, result,1000).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both must match: the request code of the launch and the result code that
        // ResetPasswordActivity sets before finishing. Any other pair leaves this screen open.
        if(Constants.FORGET_PASSWORD_PAGE == requestCode && resultCode == Constants.FORGET_PASSWORD_UPDATE_SUCCESS_PAGE) {
            finish();
        }
    }
}
