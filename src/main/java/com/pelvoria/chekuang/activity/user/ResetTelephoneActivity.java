/*
 * Changes an account's phone number, given its password, the old number and a code sent to the new
 * number. The code button requires a new number that differs from the old one, starts the
 * countdown on verifyBtn and requests the code. Submit repeats the differ check, requires all four
 * fields and sends them in one update request. The handler closes the loading dialog on every
 * message, and only on PHONE_UPDATE_SUCCESS does it toast and finish.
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.activity.util.TimeCounter;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.request.user.PhoneNumUpdateRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;

/**
 * 更换手机号码
 */
public class ResetTelephoneActivity extends Activity {

    private EditText passwordET;
    private EditText telephoneOldET;
    private EditText telephoneNewET;
    private EditText verifycodeET;//验证码
    private Button verifyBtn;//获取验证码button

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_resettelephone);
        StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);
        initViews();
    }

    private void initViews(){
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new BackBtnClick(this));
        passwordET = findViewById(R.id.tel_password);
        telephoneOldET = findViewById(R.id.tel_old_phoe);
        telephoneNewET = findViewById(R.id.tel_new_phoe);
        verifycodeET = findViewById(R.id.tel_confirmnum_et);
        verifyBtn = findViewById(R.id.tel_confirmnum_btn);
        verifyBtn.setOnClickListener(verifyBtnClick);
        Button updateBtn = findViewById(R.id.tel_submit_btn);
        updateBtn.setOnClickListener(updateTelPhoneClick);

        // Shown only by submit, not by the code button, yet closed by every handler message.
        loadingDialog = new LoadingDialog(this,null);
    }
    private View.OnClickListener verifyBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNum = telephoneNewET.getText().toString();
            // The old number need not be filled here: an empty old field fails the equality test
            // below, because an empty new number has already returned.
            String oldphoneNum = telephoneOldET.getText().toString();
            if(TextUtils.isEmpty(phoneNum)){
               Toast.makeText(ResetTelephoneActivity.this,"请输入新手机号",1000).show();
               return;
            }
            // Uses plain string equality, so "138 0000" and "1380000" count as different numbers.
            if(oldphoneNum.equals(phoneNum)){
                Toast.makeText(ResetTelephoneActivity.this,"当前手机号与新手机号不能一样",1000).show();
                return;
            }
            // The countdown starts before the request is sent, so it runs whatever the request's
            // outcome.
            TimeCounter timeCounter = new TimeCounter(ResetTelephoneActivity.this,Constants.VERIFY_TIME,1000L,verifyBtn);
            timeCounter.start();
            //发送验证码请求接口
            PhoneNumUpdateRequest phoneNumUpdateRequest = new PhoneNumUpdateRequest();
            phoneNumUpdateRequest.getVerifyCode(phoneNum,handler);
        }
    };

    private View.OnClickListener updateTelPhoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = passwordET.getText().toString();
            String oldPhone = telephoneOldET.getText().toString();
            String newPhone = telephoneNewET.getText().toString();
            String verifycode = verifycodeET.getText().toString();
            // Checks run in order and stop at the first failure, each with its own toast: a
            // missing password or number, then a missing code, then equal numbers.
            if(TextUtils.isEmpty(password)
                    ||TextUtils.isEmpty(oldPhone)
                    ||TextUtils.isEmpty(newPhone)){
                Toast.makeText(ResetTelephoneActivity.this, "请填写完整",1000).show();
                return ;
            }
            if(TextUtils.isEmpty(verifycode)){
                Toast.makeText(ResetTelephoneActivity.this,"请输入手机验证码",1000).show();
                return;
            }
            if(oldPhone.equals(newPhone)){
                Toast.makeText(ResetTelephoneActivity.this,"当前手机号与新手机号不能一样",1000).show();
                return;
            }
            if(loadingDialog != null){
                loadingDialog.showView(v);
            }
            PhoneNumUpdateRequest phoneNumUpdateRequest = new PhoneNumUpdateRequest();
            // Only a PHONE_UPDATE_SUCCESS reply is acted on in handler; any other reply just
            // closes the dialog.
            phoneNumUpdateRequest.update(password, oldPhone, newPhone, verifycode,handler);
        }
    };
    private Handler handler = new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            if(loadingDialog != null){
                loadingDialog.closeView();
            }
            super.handleMessage(msg);
            // phone number updated
            if(msg.what == Constants.PHONE_UPDATE_SUCCESS){
                Toast.makeText(ResetTelephoneActivity.this,"更新成功",1000).show();
                finish();
            }
        }
    };
}
