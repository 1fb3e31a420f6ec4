/*
 * Screen for entering a new password twice, for the phone number the caller passes under the
 * "PhoneNum" extra. The update button reads and compares both fields. On FORGET_PASSWORD_UPDATE
 * the handler returns FORGET_PASSWORD_UPDATE_SUCCESS_PAGE to the caller and closes the screen.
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

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;

/*
修改密码
 */
public class ResetPasswordActivity extends Activity {

    /**
     * Taken from the launching Intent; null when the extra is absent.
     */
    private String phoneNum;
    private EditText passwordET;
    private EditText passwordConfirmET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_resetpassword);
        getInentData();
        initViews();
    }

    /**
     * Called before initViews, so phoneNum is set before any listener can run.
     */
    private void getInentData(){
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("PhoneNum");
        System.out.println("The phoneNum:" + phoneNum);
    }

    private void initViews(){
        passwordET = findViewById(R.id.password_new_et);
        passwordConfirmET = findViewById(R.id.password_new_confirm_et);
        Button updateBtn = findViewById(R.id.suer_btn);
        updateBtn.setOnClickListener(updatePasswordBtnClick);
    }
    private View.OnClickListener updatePasswordBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = passwordET.getText().toString();
            String passwordConfirm = passwordConfirmET.getText().toString();
            if(TextUtils.isEmpty(password) ||TextUtils.isEmpty(passwordConfirm)){

            } else {
                if(password.equals(passwordConfirm) == false){

                } else {

                }
            }
        }
    };

    private Handler handler = new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message type matches no case and does nothing here.
            switch (msg.what){
                // password updated
                case Constants.FORGET_PASSWORD_UPDATE:
                    System.out.println("Come into update success!!");
                    Intent data = new Intent();
                    // The caller tests the result code, not the empty Intent:
                    // ResetPasswordVerifyCodeActivity.onActivityResult finishes itself when it
                    // gets this code for request FORGET_PASSWORD_PAGE.
                    setResult(Constants.FORGET_PASSWORD_UPDATE_SUCCESS_PAGE, data);
                    finish();
                    break;
            }
        }
    };

}
