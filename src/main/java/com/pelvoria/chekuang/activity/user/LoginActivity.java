/*
 * Password login screen that also links to registration and password reset. Tapping login reads
 * both fields and, when neither is empty, shows a loading dialog and sends a LoginRequest that
 * replies to the handler. On success the handler saves the account and the Gson-serialized user
 * node to shared preferences and marks the user logged in. Depending on the "Type" extra, it then
 * either opens MainActivity or sets a result, calls UserInfo.callUpdateInfoLogin and finishes.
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

import com.pelvoria.chekuang.MainActivity;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.LoginRequest;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.google.gson.Gson;

/**
 * 登录或者注册页面
 * */
public class LoginActivity extends Activity {

	/**
	 * Read from the "Type" extra and defaults to 0 when absent; any value other than 0 or 1 skips
	 * both branches on success but still finishes.
	 */
	private int type = 0;// 0:表示登录之后跳转到主界面,1:表示登陆之后只是关闭当前界面
	private EditText accountET;// 账号/手机号
	private EditText passwordET;// 输入密码
	/**
	 * Filled at tap time and read again in the handler, so the saved account is whatever was typed
	 * when the request was sent.
	 */
	private String phonenumber;
	private String password;
	private LoadingDialog loadingDialog; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);// 设置状态栏颜色
		getInetntData();
		initViews();
	}
	
	/**
	 * 获取页面前传递的数据
	 * */
	private void getInetntData()
	{
		type = getIntent().getIntExtra("Type", 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * 初始化视图
	 * */
	private void initViews() {
		// The layout's backBtn must be a Button here; a different widget type would fail the cast
		// at this assignment.
		Button btn = findViewById(R.id.backBtn);
		btn.setOnClickListener(new BackBtnClick(this));

		accountET = findViewById(R.id.account_et);
		passwordET = findViewById(R.id.password_et);
		
		Button loginBtn = findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(loginBtnClick);
		
		Button registBtn = findViewById(R.id.registBtn);
		registBtn.setOnClickListener(registBtnClick);
		
		Button resetPasswordBtn = findViewById(R.id.resetpasswordBtn);
		resetPasswordBtn.setOnClickListener(resetPasswordBtnClick);
		
		loadingDialog = new LoadingDialog(this, null);
	}

	/**
	 * 点击登录事件
	 * */
	private View.OnClickListener loginBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			phonenumber = accountET.getText().toString();
			password = passwordET.getText().toString();
			
			// An empty account or password does nothing: no message, no dialog and no request.
			if(!TextUtils.isEmpty(phonenumber) && !TextUtils.isEmpty(password)){
				if(loadingDialog != null)
				{
					loadingDialog.showView(v);
				}
				
				LoginRequest request = new LoginRequest();
				request.loginRequest(phonenumber, password, handler);
			}
		}
	};
	
	/**
	 * 点击注册事件
	 * */
	private View.OnClickListener registBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this,RegistVerifyCodeActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener resetPasswordBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this,ResetPasswordVerifyCodeActivity.class);
			startActivity(intent);
		}
	};
	
	private Handler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Closing the dialog first means it disappears on every reply, whether success or
			// failure.
			if(loadingDialog != null)
			{
				loadingDialog.closeView();
			}
			
			super.handleMessage(msg);
			
			// Any other reply code only closes the dialog, so the screen stays open for another
			// attempt.
			if(msg.what == Constants.LOGINSUCCESS){
				System.out.println("Come into login success!!");
				SharedPrefsUtil.putValue(LoginActivity.this, "Account", phonenumber);
				// 保存登录后的用户信息（与验证码登录相同），不保存明文密码
				SharedPrefsUtil.putValue(LoginActivity.this, "Password", new Gson().toJson(UserInfo.getInstance().getUserNode()));
				UserInfo.getInstance().setLogin(true);
				
				if(type == 0){
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
				}else if(type == 1){
					// For type 1 the caller receives LOGINSUCCESS as the result code, together
					// with this intent, once the activity finishes below.
					Intent data = new Intent(LoginActivity.this, MainActivity.class);
					setResult(Constants.LOGINSUCCESS, data);
				}
				
				UserInfo.getInstance().callUpdateInfoLogin();
				// finish runs for either type, so the login screen does not stay on the back stack
				// after a successful login.
				finish();
			}
		}
	};				
}
