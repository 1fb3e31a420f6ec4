/*
 * Consumption records screen that shows the user's combined balance and a list of spending
 * entries, plus a button that opens RechargeActivity. onResume recomputes the balance and requests
 * the list every time the screen comes back, so returning from a recharge refreshes both. The list
 * request goes through ConsumeRecordsRequest and replies to the handler, which passes a successful
 * result to the adapter; any other message code leaves the list unchanged. User data comes from
 * the UserInfo singleton, which must already hold a user node.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.adapter.ConsumerRecordsAdapter;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.ConsumeRecordsRequest;
import com.pelvoria.chekuang.util.MethodUtil;
import com.pelvoria.chekuang.util.StatusBarUtil;

import java.util.List;

/**
 * 消费记录
 * */
public class ConsumeRecordsActivity extends Activity{

	private ListView listView;
	private ConsumerRecordsAdapter consumerAdapter;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_consumerecords);
		StatusBarUtil.setStatusBarMode(this, false, R.color.color_F75C54);// 设置状态栏颜色
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The ordinary and present balances are summed through MethodUtil.add and shown as text;
		// because this runs on every resume, a completed recharge appears when the user returns.
		double balance = MethodUtil.add(UserInfo.getInstance().getUserNode().getOrdinaryBalance(),UserInfo.getInstance().getUserNode().getPresentBalance());
		TextView balanceTV = findViewById(R.id.price_tv);
		balanceTV.setText(String.valueOf(balance));
		
		getDatas();
	}
	
	/**
	 * 初始化试图数据
	 * */
	private void initViews(){
		ImageButton backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new BackBtnClick(this));
		
		Button chargeBtn = findViewById(R.id.charge_btn);
		chargeBtn.setOnClickListener(chargeBtnClick);
		listView = findViewById(R.id.consumerecords_LV);
		// The adapter starts with no data; rows appear only after the first successful reply calls
		// updateDatas.
		consumerAdapter = new ConsumerRecordsAdapter(ConsumeRecordsActivity.this,null);
		listView.setAdapter(consumerAdapter);
	}
	
	/**
	 * 点击充值按钮事件
	 * */
	private View.OnClickListener chargeBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ConsumeRecordsActivity.this,RechargeActivity.class);
			ConsumeRecordsActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * 获取相关数据
	 * */
	private void getDatas(){
		ConsumeRecordsRequest request = new ConsumeRecordsRequest();
		request.getConsumeList(UserInfo.getInstance().getUserNode().getUserId(), handler);
	}
	
	private Handler handler = new BaseHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == Constants.CONSUME_LIST_SUCCESS) {
				if(msg.obj != null){
					// The raw List cast leaves the element type to the adapter; a null obj is
					// skipped, so the previous rows stay on screen.
					List walletList = (List)msg.obj;
					consumerAdapter.updateDatas(walletList);
				}
			}
		}
	};
}
