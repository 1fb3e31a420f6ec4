/*
 * Drives account sign-up in two server round trips that share one handler. Tapping the code button
 * asks the server to send a code to the entered phone. Tapping register first has the server check
 * that code. Only when the handler receives the check-success message does it read the password
 * fields and send the actual registration, and it finishes the screen once registration succeeds.
 * Every reply closes the loading dialog before it is dispatched.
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
import com.pelvoria.chekuang.request.user.RegistRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;

public class RegistVerifyCodeActivity extends Activity {

    private EditText phoneET;
    private EditText verifyCodeET;
    /**
     * Kept as a field because the handler, not the click listener, starts the countdown on it, and
     * only after the server reports that the code was sent.
     */
    private Button confirmNumBtn;


    private EditText passwordET;
    private EditText passwordConfirmET;
    private EditText recommendCodeET;

    /**
     * Shown when register is tapped, and closed at the top of every handler message, whatever its
     * type.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist_verifycode);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);
        initViews();
    }

    private void initViews(){
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        phoneET = findViewById(R.id.regist_phone);
        verifyCodeET = findViewById(R.id.regist_confirmnum_et);
        confirmNumBtn = findViewById(R.id.regist_confirmnum_btn);
        confirmNumBtn.setOnClickListener(verifyCodeBtnClick);
        Button registXYBtn = findViewById(R.id.regist_xy_btn);
        registXYBtn.setOnClickListener(registXYClick);

        passwordET = findViewById(R.id.regist_password);
        passwordConfirmET = findViewById(R.id.regist_confirm_password);
        recommendCodeET = findViewById(R.id.regist_recommend_code);

        Button registBtn = findViewById(R.id.regist_vc_btn);
        registBtn.setOnClickListener(registBtnClick);

        loadingDialog = new LoadingDialog(this,null);
    }

    private View.OnClickListener verifyCodeBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty phone number returns silently; any non-empty text is sent as it is.
            String phoneNum = phoneET.getText().toString();
            if(TextUtils.isEmpty(phoneNum)){
                return;
            }
            RegistRequest registRequest = new RegistRequest();
            // The reply comes back on handler as VERIFYCODE_MSG, and the countdown is started
            // there rather than here, so it depends on the reply's status flag.
            registRequest.verifyCodeRequest(phoneNum,handler);
        }
    };

    private View.OnClickListener registXYClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RegistVerifyCodeActivity.this, AboutAgreementActivity.class);
            RegistVerifyCodeActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener registBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNum = phoneET.getText().toString();
            String verifyCode = verifyCodeET.getText().toString();
            // Only phone and code are checked here; the password fields are validated later, in
            // the handler, after the server accepts the code.
            if(TextUtils.isEmpty(phoneNum) ||TextUtils.isEmpty(verifyCode)){
                return;
            }
            String recommendCode = recommendCodeET.getText().toString();
            if(loadingDialog != null){
                loadingDialog.showView(v);
            }
            RegistRequest registRequest = new RegistRequest();
            // This request only checks the code; registration itself is sent from the
            // REGIST_VERIFYCODE_CHECK_SUCCESS branch of handler.
            registRequest.checkVerifyCodeRequest(phoneNum,verifyCode,handler);
        }
    };


    private Handler handler = new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            // Closed first so the dialog goes away on success, failure or any other message.
            if(loadingDialog != null){
                loadingDialog.closeView();
            }
            super.handleMessage(msg);
            switch (msg.what){

                // verify code accepted: send the registration
                case Constants.REGIST_VERIFYCODE_CHECK_SUCCESS:
                    // Fields are read again from the views at reply time, so anything edited while
                    // the check was in flight is what gets registered.
                    String phoneNum = phoneET.getText().toString();
                    String password = passwordET.getText().toString();
                    String passwordConfirm = passwordConfirmET.getText().toString();
                    String verifyCode = verifyCodeET.getText().toString();
                    if(TextUtils.isEmpty(verifyCode)){
                        Toast.makeText(RegistVerifyCodeActivity.this, "验证码不能为空",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Empty or mismatched passwords end the flow here with no request and no
                    // toast, and tapping register again starts over with a new code check.
                    if(TextUtils.isEmpty(password) ||TextUtils.isEmpty(passwordConfirm)){
                        break;
                    }
                    if(password.equals(passwordConfirm) == false){
                        break;
                    }
                    String recommendCode = recommendCodeET.getText().toString();
                    RegistRequest registRequest = new RegistRequest();
                    // Uses the same handler, so the REGIST_SUCCESS reply lands in the branch
                    // below.
                    registRequest.registRequest(phoneNum, password, verifyCode, recommendCode,handler);
                    break;
                // registration done
                case Constants.REGIST_SUCCESS:
                    finish();
                    break;
                // verify code request answered
                case Constants.VERIFYCODE_MSG:
                    if(msg.obj != null){
                        // For this request obj is a String array: index 0 is a status flag and
                        // index 1 the text to show. For example, {"1", text} starts the countdown
                        // and toasts the text, while any other flag only toasts it.
                        String[] resultArray = (String[]) msg.obj;
                        if("1".equals(resultArray[0])) {
                            //倒计时
                            new TimeCounter(RegistVerifyCodeActivity.this,Constants.VERIFY_TIME,1000L,confirmNumBtn).start();
                        }
                        Toast.makeText(RegistVerifyCodeActivity.this, resultArray[1],Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
