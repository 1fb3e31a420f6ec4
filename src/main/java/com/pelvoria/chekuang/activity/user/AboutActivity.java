/*
 * About screen that shows the app version and opens two subpages, the about-us page and the user
 * agreement, from tappable rows. One shared click listener dispatches on the view id, so both rows
 * go through the same code. The version string comes from a field on MainApplication and is read
 * once, when the views are set up.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvoria.chekuang.MainApplication;
import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.util.StatusBarUtil;

/**
 * 关于查开车
 * **/
public class AboutActivity extends Activity{

	private TextView versionTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_about);
		StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);// 设置状态栏颜色
		initViews();
	}

	/**
	 * 初始化视图数据
	 * */
	private void initViews(){
		ImageButton backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new BackBtnClick(this));
		
		versionTV = findViewById(R.id.version_num);
		LinearLayout aboutCLZ = findViewById(R.id.about_clz);
		aboutCLZ.setOnClickListener(itemClick);
		
		LinearLayout aboutAgreement = findViewById(R.id.about_agreement);
		aboutAgreement.setOnClickListener(itemClick);
		
		// The cast works only while the app's application class is MainApplication; a null or
		// empty version leaves the layout's default text in place.
		String versionName = ((MainApplication)this.getApplication()).versionName;
		if(!TextUtils.isEmpty(versionName)){
			versionTV.setText(versionName);
		}
	}
	
	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// Any view id other than the two rows falls through the switch without starting
			// anything.
			switch(v.getId()){
			case R.id.about_clz:
				intent = new Intent(AboutActivity.this,AboutUsActivity.class);
				startActivity(intent);
				break;
			case R.id.about_agreement:
				intent = new Intent(AboutActivity.this,AboutAgreementActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
