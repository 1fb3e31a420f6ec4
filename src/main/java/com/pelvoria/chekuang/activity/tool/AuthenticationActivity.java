/*
 * Account authentication screen that loads its layout, wires the back button to BackBtnClick and
 * shows a short "coming soon" toast each time the activity is created.
 */
package com.pelvoria.chekuang.activity.tool;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.util.StatusBarUtil;

/**
 * 我要账户认证界面
 * **/
public class AuthenticationActivity extends Activity{
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews, because findViewById returns null without it
		// and the click listener setup would crash.
		setContentView(R.layout.activity_tool_authentication);
		StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);// 设置状态栏颜色
		initViews();
	}

	/**
	 * 初始化视图数据
	 * */
	private void initViews(){
		ImageButton backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new BackBtnClick(this));
		
		Toast.makeText(this, "即将发布", Toast.LENGTH_SHORT).show();
	}
}
