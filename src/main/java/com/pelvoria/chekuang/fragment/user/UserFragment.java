/*
 * Shows the signed-in user's phone, combined balance and search count, with taps leading to
 * account screens and a pull-down refresh that reloads user info. setUpdateData reads the UserInfo
 * singleton's user node; it runs on creation, from updateView and whenever handler receives
 * message 1. UserInfo reaches that path through the UpdatePrice callback registered in initViews
 * and removed in onDestroyView. A pull-down sends a UserInfoRequest with handler as its target,
 * and the USERINFO_UPDATE_SUCCESS case calls callUpdateInfoLogin on UserInfo and ends the refresh
 * through the shared PullRefreshListener.
 */
package com.pelvoria.chekuang.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.dialog.PhoneCallDialog;
import com.pelvoria.chekuang.activity.user.AboutActivity;
import com.pelvoria.chekuang.activity.user.ConsumeRecordsActivity;
import com.pelvoria.chekuang.activity.user.OpinionActivity;
import com.pelvoria.chekuang.activity.user.RechargeActivity;
import com.pelvoria.chekuang.activity.user.UserInfoActivity;
import com.pelvoria.chekuang.base.UpdatePrice;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.UserInfoRequest;
import com.pelvoria.chekuang.util.MethodUtil;
import com.pelvoria.chekuang.widget.pullableview.PullToRefreshLayout;

public class UserFragment extends Fragment{
	
	private View messageLayout;
	
	private Activity activity;

	/**
	 * Shared between the refresh layout and handler, so a reply arriving in handler can finish the
	 * pull that PullRefreshListener started.
	 */
	private PullRefreshListener pullRefreshListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.fragment_user, container, false);
		activity=getActivity();
		initViews();
		// Must follow initViews, because setUpdateData writes to amountTV, which initViews looks
		// up.
		setUpdateData();
		return messageLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//移除initViews中添加的价格更新监听
		UserInfo.getInstance().removeUpdatePrice(updatePrice);
	}
	
	
	public void updateView() {
		setUpdateData();
	}
	
	private TextView amountTV;

	private void initViews() {
		pullRefreshListener = new PullRefreshListener();
		PullToRefreshLayout refreshLayout=messageLayout.findViewById(R.id.refresh_view);
		// Only pull-down is wired here; the pull-up side is closed.
		refreshLayout.closePullUp();
		refreshLayout.setOnRefreshListener(pullRefreshListener);
		
		messageLayout.findViewById(R.id.userinfo_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.consumerecords_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.recharge_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.opinion_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.about_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.servicetel_ll).setOnClickListener(itemBtnClick);
		
		((TextView)messageLayout.findViewById(R.id.userinfo_tel)).setText(UserInfo.getInstance().getUserNode().getMobilePhone());
		amountTV=messageLayout.findViewById(R.id.userinfo_amount);
		
		// A registration is added on every onCreateView and removed in onDestroyView. UserInfo
		// then triggers updatePrice when the price data changes.
		UserInfo.getInstance().addUpdatePrice(updatePrice);
	}

	private void setUpdateData() {
		// Any exception, such as a missing user node, is printed and the remaining fields keep
		// their old text.
		try {
			// The ordinary and present balances are combined through MethodUtil.add;
			// Double.toString prints a whole amount with a trailing ".0", such as "12.0".
			double amountD=MethodUtil.add(UserInfo.getInstance().getUserNode().getOrdinaryBalance(),UserInfo.getInstance().getUserNode().getPresentBalance());
			System.out.println("The amount uf:" +amountD);
			amountTV.setText(Double.toString(amountD));
			((TextView)messageLayout.findViewById(R.id.userinfo_cars)).setText(String.valueOf(UserInfo.getInstance().getUserNode().getbYSearchCount()));
			System.out.println("The mobile phone:" +UserInfo.getInstance().getUserNode().getMobilePhone());
			((TextView)messageLayout.findViewById(R.id.userinfo_tel)).setText(UserInfo.getInstance().getUserNode().getMobilePhone());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private UpdatePrice updatePrice=new UpdatePrice() {
		
		@Override
		public void update() {
			 // Posting message 1 moves the refresh onto the looper handler was created on, the
			 // thread that built the fragment, so UserInfo may call this from another thread.
			 handler.sendEmptyMessage(1);
		}
	};
	
		
	private View.OnClickListener itemBtnClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.userinfo_ll:
				intent=new Intent(activity, UserInfoActivity.class);
				// Started through the host activity, so result code 1000 is delivered to the
				// activity's onActivityResult, not to this fragment.
				activity.startActivityForResult(intent, 1000);
				break;
			case R.id.consumerecords_ll:
				intent=new Intent(activity, ConsumeRecordsActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.recharge_ll:
				intent=new Intent(activity, RechargeActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.about_ll:
				intent=new Intent(activity, AboutActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.opinion_ll:
				intent=new Intent(activity, OpinionActivity.class);
				activity.startActivity(intent);
				break;
			case R.id.servicetel_ll:
				// The dialog is shown against the tapped row.
				new PhoneCallDialog(activity,null).showView(v);
				break;
			default:
				break;
			}
			
		}
	};
	
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 501 reloads user info by the stored phone, and an empty phone sends nothing;
			// unlike onRefresh, no refresh spinner is closed on this path.
			case 501:
				System.out.println("come into search success");
				UserInfoRequest userRequest=new UserInfoRequest();
				String mobilePhone=UserInfo.getInstance().getUserNode().getMobilePhone();
				if(!TextUtils.isEmpty(mobilePhone)){
					userRequest.userInfoRequest(mobilePhone,handler);
				}
				break;
			case Constants.USERINFO_UPDATE_SUCCESS:
				System.out.println("Come into update userinfo success");
				// The refresh spinner is closed here, after the user-info reply.
				UserInfo.getInstance().callUpdateInfoLogin();
				if(pullRefreshListener!=null){
					System.out.println("Come into close refreshload");
					pullRefreshListener.closeRefreshLoad();
				}
				break;
			// Sent by updatePrice when UserInfo reports a change.
			case 1:
				setUpdateData();
				break;
			default:
				break;
			}
		}
	};
	
	
	private class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener{

		/**
		 * Kept so closeRefreshLoad can finish the same layout that started the pull.
		 */
		private PullToRefreshLayout refreshLayout;
		
		private PullToRefreshLayout loadLayout;
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			System.out.println("come into onRefresh");
			refreshLayout=pullToRefreshLayout;
			UserInfoRequest userRequest=new UserInfoRequest();
			String mobilePhone=UserInfo.getInstance().getUserNode().getMobilePhone();
			// With an empty phone no request is sent, so the refresh is finished here.
			if(!TextUtils.isEmpty(mobilePhone)){
				userRequest.userInfoRequest(mobilePhone,handler);
			}else{
				closeRefreshLoad();
			}
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			System.out.println("come into onLoadMore");
			loadLayout=pullToRefreshLayout;
		}
		
		public void closeRefreshLoad(){
			// Either layout may still be null if no pull of that kind has happened, so each is
			// checked.
			if(refreshLayout!=null){				
				refreshLayout.refreshFinish(0);
			}
			if(loadLayout!=null){				
				loadLayout.loadmoreFinish(0);
			}
				
		}
		
	}
	
}
