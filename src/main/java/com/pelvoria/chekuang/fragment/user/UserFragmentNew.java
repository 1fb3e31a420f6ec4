/*
 * Shows the signed-in user's phone, combined balance and search count under a red status bar, with
 * taps leading to account screens, an ID-card search and a service-call dialog. setUpdateData
 * copies these values from the UserInfo singleton's user node on creation, from updateView and
 * whenever handler receives message 1. That message comes from the UpdatePrice callback, which
 * initViews registers with UserInfo and onDestroyView removes, so each created view has one
 * registration. A pull-down sends a UserInfoRequest by phone with handler as its target, and the
 * success case ends the refresh through the shared PullRefreshListener.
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
import com.pelvoria.chekuang.activity.certificate.SearchCertificatesActivity;
import com.pelvoria.chekuang.activity.dialog.PhoneCallDialog;
import com.pelvoria.chekuang.activity.user.AboutActivity;
import com.pelvoria.chekuang.activity.user.ConsumeRecordsActivity;
import com.pelvoria.chekuang.activity.user.OpinionActivity;
import com.pelvoria.chekuang.activity.user.RechargeActivity;
import com.pelvoria.chekuang.activity.user.UserInfoActivity;
import com.pelvoria.chekuang.base.BaseInfoUpdate;
import com.pelvoria.chekuang.base.UpdatePrice;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.request.user.UserInfoRequest;
import com.pelvoria.chekuang.util.MethodUtil;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.pelvoria.chekuang.widget.pullableview.PullToRefreshLayout;

public class UserFragmentNew extends Fragment{
	
	private View messageLayout;
	
	private Activity activity;

	/**
	 * Created in initViews and used by both the refresh layout and handler, so the handler can end
	 * a pull that this listener began.
	 */
	private PullRefreshListener pullRefreshListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.fragment_user_new, container, false);
		activity=getActivity();
		// The status bar is shared by the whole activity, so this page sets its own red bar on
		// creation and updateView sets it again when the page is brought back.
		StatusBarUtil.setStatusBarMode(activity,false,R.color.color_F75C54);
		initViews();
		// Runs after initViews, since it writes into amountTV found there.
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
		StatusBarUtil.setStatusBarMode(activity,false,R.color.color_F75C54);
		setUpdateData();
	}
	
	private TextView amountTV;

	private void initViews() {
		pullRefreshListener = new PullRefreshListener();
		PullToRefreshLayout refreshLayout=messageLayout.findViewById(R.id.refresh_view);
		// Pull-up is closed here, so only the refresh path is in use.
		refreshLayout.closePullUp();
		refreshLayout.setOnRefreshListener(pullRefreshListener);
		
		messageLayout.findViewById(R.id.userinfo_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.consumerecords_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.recharge_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.idcard_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.opinion_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.about_ll).setOnClickListener(itemBtnClick);
		messageLayout.findViewById(R.id.servicetel_ll).setOnClickListener(itemBtnClick);
		
		((TextView)messageLayout.findViewById(R.id.userinfo_tel)).setText(UserInfo.getInstance().getUserNode().getMobilePhone());
		amountTV=messageLayout.findViewById(R.id.userinfo_amount);
		
		// Registered on every onCreateView and removed in onDestroyView. UserInfo calls
		// updatePrice, which posts message 1.
		UserInfo.getInstance().addUpdatePrice(updatePrice);
	}

	private void setUpdateData() {
		// Failures while reading the user node or setting the views are only printed, leaving
		// earlier text on screen.
		try {
			// The two balances are combined with MethodUtil.add and printed with Double.toString,
			// so a whole amount appears as, for example, "12.0".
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
			 // Message 1 sends the update through handler, whose Looper is the thread that created
			 // the fragment, so views are touched there whatever thread UserInfo calls from.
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
				// Result code 1000 goes back to the host activity, since the call is made on the
				// activity and not on the fragment.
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
			case R.id.idcard_ll:
				intent=new Intent(activity, SearchCertificatesActivity.class);
				// This entry is started through the fragment, unlike the other cases that use the
				// activity; no result is requested in either form.
				startActivity(intent);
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
				// The call dialog is positioned using the tapped row.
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
			// Message 501 triggers a user-info reload by phone and skips it for an empty phone;
			// this path does not close any refresh.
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
				// callUpdateInfoLogin runs before the spinner is closed. A sent refresh is closed
				// on 2002.
				UserInfo.getInstance().callUpdateInfoLogin();
				if(pullRefreshListener!=null){
					System.out.println("Come into close refreshload");
					pullRefreshListener.closeRefreshLoad();
				}
				break;
			// Reached from updatePrice after UserInfo signals a change.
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
		 * Held so closeRefreshLoad can finish the layout that started the refresh.
		 */
		private PullToRefreshLayout refreshLayout;
		
		private PullToRefreshLayout loadLayout;
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			System.out.println("come into onRefresh");
			refreshLayout=pullToRefreshLayout;
			UserInfoRequest userRequest=new UserInfoRequest();
			String mobilePhone=UserInfo.getInstance().getUserNode().getMobilePhone();
			// With an empty phone nothing is requested, so the spinner is finished here instead of
			// waiting for a reply.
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
			// Both layouts are checked because closeRefreshLoad can run before any pull has set
			// them.
			if(refreshLayout!=null){				
				refreshLayout.refreshFinish(0);
			}
			if(loadLayout!=null){				
				loadLayout.loadmoreFinish(0);
			}
				
		}
		
	}
	
	public void setInfoUpdate(BaseInfoUpdate infoUpdate) {

	}
	
}
