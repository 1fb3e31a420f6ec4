/*
 * Shows an agreement page in a WebView, built from the driver values, the searched person and the
 * VIN passed in the intent. The search button submits an order through SearchRequest.createOrder,
 * sending the photo read from PhotoPath as Base64. While the request runs, a loading dialog shows
 * and the button is disabled. Every reply closes the dialog and re-enables the button.
 * SEARCH_SUCCESS also sets RESULT_OK and finishes. A countdown helper swaps a wait button for the
 * search button, and a thread class submits an order with type "4".
 */
package com.pelvoria.chekuang.activity.search;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelvoria.chekuang.R;
import com.pelvoria.chekuang.activity.progress.LoadingDialog;
import com.pelvoria.chekuang.base.BackBtnClick;
import com.pelvoria.chekuang.base.BaseHandler;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.http.URLData;
import com.pelvoria.chekuang.node.PersonNode;
import com.pelvoria.chekuang.request.search.SearchRequest;
import com.pelvoria.chekuang.util.PictureUtil;
import com.pelvoria.chekuang.util.StatusBarUtil;
import com.blankj.utilcode.util.ToastUtils;

/**
 * 协议页面
 */
public class LiceneAgreementActivity extends Activity {

	private String vin;
	private String photoPath;
	private String driverName;
	private String driverNo;
	private String driverId;
	private PersonNode personSelNode;

	private Button searchBtn;
	private LoadingDialog loadingDialog;

	private WebView webview;
	private Button waitBtn;
	private CountDownTimer timer;

	private int modelType = 0;

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_search_licene_agreement);
		StatusBarUtil.setStatusBarMode(this, true, R.color.white);

		vin = getIntent().getStringExtra("Vin");
		photoPath = getIntent().getStringExtra("PhotoPath");

		driverName = getIntent().getStringExtra("DriverName");
		driverNo = getIntent().getStringExtra("DriverNo");
		driverId = getIntent().getStringExtra("DriverId");

		modelType = getIntent().getIntExtra("ModelType", 0);

		personSelNode = (PersonNode) getIntent().getSerializableExtra("SearchPerson");

		// A missing SearchPerson is replaced by an empty PersonNode, so the later getName and
		// getIDNumber calls have an object to read.
		if (personSelNode == null) {
			personSelNode = new PersonNode();
		}

		initViews();
	}

	private void initViews() {
		ImageButton backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new BackBtnClick(LiceneAgreementActivity.this));

		webview = findViewById(R.id.webview);
		waitBtn = findViewById(R.id.waitBtn);
		searchBtn = findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(itemClick);

		// All values come straight from intent extras, and any of them may be null when passed to
		// getAgreementUrl.
		String url = URLData.getAgreementUrl(driverName, driverId, personSelNode.getName(),
				personSelNode.getIDNumber(), driverNo, vin);
		webview.loadUrl(url);
	}

	public void onDestroy() {
		super.onDestroy();
	}
	
	private View.OnClickListener itemClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Only searchBtn uses this listener, so other ids are ignored.
			if (v.getId() == R.id.searchBtn){
				if(loadingDialog != null){
	    			loadingDialog.showView(v);
	    		} else {
	    			loadingDialog = new LoadingDialog(LiceneAgreementActivity.this, null);
	    			loadingDialog.showView(v);
	    		}
	    		
	    		// Disabled until the handler receives a reply, so a second order cannot be sent
	    		// while one is pending.
	    		searchBtn.setClickable(false);
	    		
	    		String userId = UserInfo.getInstance().getUserNode().getUserId();
				// The photo is loaded and Base64-encoded on the click's thread before the request
				// is made. modelType is sent as a string.
				new SearchRequest().createOrder(String.valueOf(modelType), vin,
						PictureUtil.encodeBase64(PictureUtil.getimage(photoPath)), "",
						userId, "", driverNo, driverName, driverId, personSelNode.getName(),
						personSelNode.getIDNumber(), handler);
			}
		}
	};
	
	private Handler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(loadingDialog != null)
			{
				loadingDialog.closeView();
			}
			
			// Re-enabled for every reply, success or not, so the user can try again.
			searchBtn.setClickable(true);
			
			switch (msg.what) {
			
			case Constants.SEARCH_SUCCESS:
				ToastUtils.showLong("查询成功");
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}
	};

	private class SendRequestNewThread extends Thread {
		private String brandid;
		private String userid;
		private String vin;

		public SendRequestNewThread(String brandid, String userid, String vin) {
			this.brandid = brandid;
			this.userid = userid;
			this.vin = vin;
		}

		public void run() {
			super.run();

			// Without a photo path the thread ends without sending anything.
			if (TextUtils.isEmpty(photoPath)) {
				return;
			}

			String photoBase64 = PictureUtil.encodeBase64(PictureUtil.getimage(photoPath));
			new SearchRequest().createOrder("4", vin, photoBase64, brandid, userid, "", driverNo,
					driverName, driverId, personSelNode.getName(), personSelNode.getIDNumber(),
					handler);
		}
	}

	private void timerStart() {
		if (timer == null) {
			// Counts 11000 ms in 1000 ms ticks, and num is whole seconds left; for example, 10400
			// ms shows 10. The wait button gives way to the search button only in onTick when num
			// is 0, because onFinish does nothing.
			timer = new CountDownTimer(11000, 1000) {
				public void onTick(long millisUntilFinished) {
					long num = millisUntilFinished / 1000;
					waitBtn.setText("请仔细核对并完整阅读协议（" + num + "s)");// 每隔countDownInterval秒会回调一次onTick()方法

					if (num == 0) {
						waitBtn.setVisibility(View.GONE);
						searchBtn.setVisibility(View.VISIBLE);
					}
				}

				public void onFinish() {// 全部倒计时结束后会回调一次该方法

				}
			}.start();
		} else {
			// An existing timer is restarted from the full 11 seconds.
			timer.start();
		}
	}
}
