/*
 * Runs phone-number login with a four-digit SMS code. Button clicks check the fields and pass them
 * to LoginRequest along with handler, and replies come back to handler as message codes 2001
 * (logged in), 2003 (code sent) and 2004 (code not sent). The isSend flag and the countdown timer
 * together block a second code request until the first one fails or its countdown runs out. The
 * Type extra decides where a successful login goes: 0 opens MainActivity, 1 returns a LOGINSUCCESS
 * result and notifies the logout listener, and any other value just closes the screen.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.dialog.AgreementDialog;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.LoginRequest;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

public class LoginNewActivity extends Activity {
    private Button loginBtn;                //登录按钮
    private Button loginNoBtn;
    private EditText phoneET;
    private EditText verifyET;
    private TextView verifyTv;
    private CheckBox   agreementCB;
    /**
     * Holds the caller's Type extra, read once in onCreate before the views are built, and stays 0
     * when the extra is absent.
     */
    private  int type =0;
    /**
     * Set to true as soon as a code request goes out, and back to false when the request fails
     * (2004) or the countdown clears it. While it is true, taps on verifyTv are ignored.
     */
    private boolean isSend =false;
    protected  void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_login_new);
        getInetntData();
        initViews();
        // Shows the agreement dialog on each launch until the stored Agreement flag becomes true.
        // False is passed as the fallback value.
        boolean isAgreement = SharedPrefsUtil.getValue(this,"Agreement",false);
        if (!isAgreement){
            AgreementDialog dialog = new AgreementDialog(this);
            dialog.show();
        }
    }
    private void getInetntData(){
        type = getIntent().getIntExtra("Type",0);
    }
    private void initViews(){
        phoneET = findViewById(R.id.phoneET);
        verifyET = findViewById(R.id.verifyET);
        verifyTv = findViewById(R.id.verifyTv);
        loginBtn=findViewById(R.id.loginBtn);
        loginNoBtn=findViewById(R.id.loginNoBtn);
        TextView agrementTV = findViewById(R.id.agrementTV);
        agreementCB = findViewById(R.id.agreement_CB);
        // Only verifyTv, loginBtn and agrementTV use the shared click listener, and the checkbox
        // listener swaps loginBtn and loginNoBtn.
        verifyTv.setOnClickListener(clickListenrer);
        loginBtn.setOnClickListener(clickListenrer);
        agrementTV.setOnClickListener(clickListenrer);
        agreementCB.setOnCheckedChangeListener(checkedChangeListener);
        // Both the click handler and the message handler test this dialog for null before showing
        // or closing it.
        loadingDialog = new LoadingDialog(this,null);
    }
    private  LoadingDialog loadingDialog;
    private  View.OnClickListener clickListenrer = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.loginBtn:
                    String phoneNum = phoneET.getText().toString();
                    String verifyCode = verifyET.getText().toString();
                    // The checks run in order and stop at the first failure: empty phone, then a
                    // phone not exactly 11 characters, then a code that is empty or not exactly 4
                    // characters. For example, "1380000" fails the length check and nothing is
                    // sent.
                    if (StringUtils.isEmpty(phoneNum)){
                        ToastUtils.showLong("请输入手机号");
                        return;
                    }
                    if (phoneNum.length()!=11){
                        ToastUtils.showLong("请输入正确手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(verifyCode)||verifyCode.length()!=4){
                        ToastUtils.showLong("请输入正确验证码");
                        return;
                    }
                    // The dialog stays up until handler receives a message, because handleMessage
                    // closes it before reading the code.
                    if (loadingDialog!=null)
                        loadingDialog.showView(view);
                    loginDo(phoneNum,verifyCode);
                    break;
                case R.id.verifyTv:
                    String phoneNum1 = phoneET.getText().toString();
                    if (StringUtils.isEmpty(phoneNum1)){
                        ToastUtils.showLong("请输入手机号");
                        return;
                    }
                    if (phoneNum1.length()!=11){
                        ToastUtils.showLong("请输入正确手机号");
                        return;
                    }
                    LogUtils.i("The isSend is:"+isSend);
                    // isSend is set before the request goes out, so a second tap while waiting or
                    // counting down returns here.
                    if (isSend)
                        return;
                    isSend=true;
                    if (loadingDialog!=null)
                        loadingDialog.showView(view);
                    verifyDo(phoneNum1);
                    break;
                case R.id.agrementTV:
                    Intent intent = new Intent(LoginNewActivity.this,AboutAgreementActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Checking the agreement box shows loginBtn, and unchecking it shows loginNoBtn
            // instead.
            if (isChecked){

                loginNoBtn.setVisibility(View.GONE);
                loginBtn.setVisibility(View.VISIBLE);
            }else {
                loginBtn.setVisibility(View.GONE);
                loginNoBtn.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, the main thread. That lets handleMessage update views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed for every message, including codes this switch ignores, so each
            // request's dialog ends when its reply arrives.
            if (loadingDialog!=null)
                loadingDialog.closeView();
            switch (msg.what){
                case 2001:
                    LogUtils.i("登录成功");
                    ToastUtils.showLong("登录成功");
                    UserInfo.getInstance().setLogin(true);
                    // Type 0 starts MainActivity. Type 1 returns LOGINSUCCESS to the caller and
                    // calls the registered logout listener with true. Any other value, such as the
                    // 3 sent by RechargeActivity, goes straight on to finish.
                    if (type ==0 ){
                        Intent intent = new Intent(LoginNewActivity.this,MainActivity.class);
                        startActivity(intent);
                    }else if(type ==1){
                        Intent intent = new Intent(LoginNewActivity.this,MainActivity.class);
                        setResult(Constants.LOGINSUCCESS,intent);
                        BaseInfoUpdate updateLoginOut = UserInfo.getInstance().getUserLoginOut();
                        if (updateLoginOut!=null){
                            updateLoginOut.update(true);
                        }
                    }
                    // Runs for every type after the navigation choice, and finish then closes this
                    // screen in all cases.
                    UserInfo.getInstance().callUpdateInfoLogin();
                    finish();
                    break;
                case 2003:
                    //验证码发送成功
                    timerStart();
                    break;
                case 2004:
                    //验证码发送失败
                    isSend=false;
                    break;
            }
        }
    };
    private CountDownTimer timer;
    private void timerStart(){
        // The timer is created once and reused. Later sends call start() on it, which runs the
        // same countdown again from Constants.VERIFY_TIME with one-second ticks.
        if (timer==null){
            timer = new CountDownTimer(Constants.VERIFY_TIME,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // For example, millisUntilFinished = 59999 gives 59, shown as "59s".
                    long seconds = millisUntilFinished/1000;
                    verifyTv.setText(seconds+"s");
                    verifyTv.setTextColor(getResources().getColor(R.color.red));
                    // The button is re-enabled here, once the whole-second remainder is 0, or
                    // else in onFinish when no such tick comes.
                    if (seconds==0){
                        isSend=false;
                        verifyTv.setText("获取验证码");
                        verifyTv.setTextColor(getResources().getColor(R.color.color_FF6255));
                    }
                }

                @Override
                public void onFinish() {
                    // Restores the button text and colour and allows sending again, as the
                    // zero-second tick does.
                    isSend=false;
                    verifyTv.setText("获取验证码");
                    verifyTv.setTextColor(getResources().getColor(R.color.color_FF6255));
                }
            }.start();
        }else {
            timer.start();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating verifyTv after the activity is destroyed.
        if (null != timer) {
            timer.cancel();
        }
    }
    private  void verifyDo(String phoneNum){
        // The result comes back to handler as 2003 or 2004.
        new LoginRequest().sendVerifyData(phoneNum,handler);
    }
    private void loginDo(String phoneNum,String verifyCode){
        // The empty fourth argument is passed as is, and a successful login arrives on handler as
        // 2001.
        new LoginRequest().loginNewDo(this,phoneNum,verifyCode,"",handler);
    }
}
