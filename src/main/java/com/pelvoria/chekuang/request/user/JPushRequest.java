/*
 * Reports a user's device type and registration id to the user service, with no reply to the
 * caller. submitPhoneInfoRequest packs the values and queues SubmitPhoneInfoThread. The thread
 * posts them and parses the Result code but sends no message through the handler, and it swallows
 * every exception, so the caller gets no outcome either way.
 */
package com.pelvoria.chekuang.request.user;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 极光推送相关的请求
 * 
 */
public class JPushRequest {
	
	public void submitPhoneInfoRequest(String userId, String deviceType, String registrationId, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "SubmitPhoneInfo"));
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("deviceType", deviceType));
		params.add(new BasicNameValuePair("registrationId", registrationId));
		// The keys are userid, deviceType and registrationId, spelled and cased exactly as written
		// here.
		ThreadPoolDo.getInstance().executeThread(new SubmitPhoneInfoThread(params, handler));
	}
	
	private class SubmitPhoneInfoThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;
		
		public SubmitPhoneInfoThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.postHttpConnect("http://www.autoservice.example/Service/UserService.ashx", params);
				System.out.println("The jpush reusle:" + result);
				// An empty reply ends the thread with nothing sent.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				// Parsing stops at Result. A reply that is not JSON or lacks Result throws, and
				// the empty catch drops it.
				JSONObject jsonObject = new JSONObject(result);
				int re = jsonObject.getInt("Result");
			} catch (Exception e) {}
		}
	}
	
}
