/*
 * Tells the user service to remove a user's device registration at logout. logouRequest posts
 * Method RemoveDeviceInfo with the user id and registration id on a ThreadPoolDo thread and passes
 * a null Handler. The reply is ignored and any exception is swallowed, so the caller never learns
 * the result.
 */
package com.pelvoria.chekuang.request.user;

import android.os.Handler;

import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 注销时候的网络请求
 * 
 */
public class LogoutRequest {

	/** 注销的请求 */
	public void logouRequest(String userId, String registrationId) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "RemoveDeviceInfo"));
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("registrationId", registrationId));
		// Returns at once; logout does not wait for the server.
		ThreadPoolDo.getInstance().executeThread(new LogoutThread(params, null));
	}

	/** 注销用的线程 */
	private class LogoutThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;

		public LogoutThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				MyHttpConnect.postHttpConnect("http://www.autoservice.example/Service/UserService.ashx", params);
			} catch (Exception e) {}
		}

	}

}
