/*
 * Runs the forgotten-password flow as three server calls, each made from a pool thread and
 * answered through the caller's Handler. verifyCodeRequest asks the service to text a code to a
 * phone number. checkVerifyCodeRequest submits the code the user typed. udpatePasswordRequest
 * sends the new password together with the same phone number and code. Nothing in this class links
 * the calls, so each one carries the phone number, and where needed the code, again. The message
 * codes are VERIFYCODE_MSG, FORGET_PASSWORD_VERIFYCODE_CHECK_SUCCESS and FORGET_PASSWORD_UPDATE,
 * with REQUEST_ERROR and HTTP_ERROR for failures.
 */
package com.pelvoria.chekuang.request.user;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 忘记密码的请求
 * 
 */
public class ForgetPasswordRequest {
	
	/** 请求验证码 */
	public void verifyCodeRequest(String phoneNumber, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "SendVerifySMSForForgetPassword"));
		params.add(new BasicNameValuePair("phonenumber", phoneNumber));
		// The reply text is forwarded whatever its Result; see VerifyCodeThread.
		ThreadPoolDo.getInstance().executeThread(new VerifyCodeThread(params, handler));
	}

	/** 检测验证码 */
	public void checkVerifyCodeRequest(String phoneNumber, String verifyCode, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "CheckVerifyCodeForForgetPassword"));
		params.add(new BasicNameValuePair("phonenumber", phoneNumber));
		params.add(new BasicNameValuePair("vcode", verifyCode));
		// Both phonenumber and vcode go to the server, which makes the decision, and nothing is
		// validated locally.
		ThreadPoolDo.getInstance().executeThread(new CheckVerifyCodeThread(params, handler));
	}
	
	/** 修改密码 */
	public void udpatePasswordRequest(String phoneNumber, String password, String verifyCode, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// vcode is sent again with the new password, so the caller has to keep the code from the
		// check step.
		params.add(new BasicNameValuePair("Method", "ReSetPassword"));
		params.add(new BasicNameValuePair("phonenumber", phoneNumber));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("vcode", verifyCode));
		ThreadPoolDo.getInstance().executeThread(new UpdatePasswordThread(params, handler));
	}

	/** 修改密码 */
	private class UpdatePasswordThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;

		public UpdatePasswordThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				// Uses POST over HTTPS, while the other two steps in this class use GET.
				String result = MyHttpConnect.postHttpConnect("https://www.autoservice.example/Service/UserService.ashx", params);
				System.out.println("The regist sms:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				int re = jsonObject.getInt("Result");
				// Message is read before branching, so a reply without it throws and is reported
				// as HTTP_ERROR even when Result is 1.
				String message = jsonObject.getString("Message");
				if (re == 1) {
					// Success carries no payload; only the what code FORGET_PASSWORD_UPDATE tells
					// the caller.
					if (handler != null) {
						handler.sendEmptyMessage(Constants.FORGET_PASSWORD_UPDATE);
					}
				} else if (re == 0) {
					System.out.println("The message:" + message);
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}
				System.out.println("The message:" + message);
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}

	}

	/** 检测验证码 */
	private class CheckVerifyCodeThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;

		public CheckVerifyCodeThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.getHttpConnect("https://www.autoservice.example/Service/UserService.ashx", params);
				System.out.println("The regist sms:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				int re = jsonObject.getInt("Result");
				String message = jsonObject.getString("Message");
				// Both branches check handler, and any Result other than 1 or 0 sends nothing.
				if (re == 1 && handler != null) {
					handler.sendEmptyMessage(Constants.FORGET_PASSWORD_VERIFYCODE_CHECK_SUCCESS);
				} else if (re == 0 && handler != null) {
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}
				System.out.println("The message:" + message);
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}
	}

	/** 请求验证码 */
	private class VerifyCodeThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;

		public VerifyCodeThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.getHttpConnect("http://www.autoservice.example/Service/UserService.ashx", params);
				System.out.println("The regist sms:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				// Result is never read. Whatever Message the server returns, success or failure,
				// goes to the caller as VERIFYCODE_MSG, so the caller learns the outcome only from
				// that text.
				String message = jsonObject.getString("Message");
				System.out.println("The message:" + message);
				handler.sendMessage(handler.obtainMessage(Constants.VERIFYCODE_MSG, message));
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}

	}
	
}
