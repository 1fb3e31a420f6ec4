/*
 * Sets up a password screen for the phone number passed in the PhoneNum extra. Tapping the
 * register button reads the password and confirmation fields, and compares them only when both are
 * non-empty. handler passes every message on to BaseHandler.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BaseHandler;

public class RegistActivity extends Activity {
    private String phoneNum;
    private EditText passwordET;
    private EditText passwordConfirmET;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist);
        getInentData();
        initViews();
    }
    private void getInentData(){
        // Null when the starting intent has no PhoneNum extra.
        phoneNum = getIntent().getStringExtra("PhoneNum");
        System.out.println("The phoneNum:"+phoneNum);
    }
    private void initViews(){
        passwordET = findViewById(R.id.regist_password);
        passwordConfirmET = findViewById(R.id.regist_confirm_password);
        Button registBtn = findViewById(R.id.regist_btn);
        registBtn.setOnClickListener(registBtnClick);
    }
    private View.OnClickListener registBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String password = passwordET.getText().toString();
            String confirmPassword = passwordConfirmET.getText().toString();
            // TextUtils.isEmpty treats null and "" the same way, so leaving either field blank
            // takes the first branch.
            if (TextUtils.isEmpty(password)||TextUtils.isEmpty(confirmPassword)){

            }else {
                // The comparison is exact and case-sensitive, so "abc" and "ABC" count as
                // different.
                if (!password.equals(confirmPassword)){

                }else {

                }
            }
        }
    };

    private Handler handler =new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
