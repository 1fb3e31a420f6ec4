/*
 * Shows the car maintenance page: sets its layout and status bar color, then wires the back button
 * to BackBtnClick, with no other behavior.
 */
package com.pelvoria.chekuang.activity.search;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.util.StatusBarUtil;

/**
 * 汽车保养页面
 */
public class MaintainInfoActivity extends Activity{
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_search_maintaininfo);
		StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);
		
		initViews();
	}
	
	private void initViews(){
		ImageButton backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new BackBtnClick(MaintainInfoActivity.this));
		
		
	}

}
