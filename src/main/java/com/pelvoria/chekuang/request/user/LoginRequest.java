/*
 * Handles sign-in and its follow-up calls against the user service, each on a ThreadPoolDo thread
 * that reports through a Handler. There are two login paths. loginRequest posts phone and
 * password, fills the shared UserInfo user node field by field from ReturnObj, then chains
 * submitDeviceInfo. loginNewDo sends phone, SMS code and referrer code; on success it replaces the
 * user node with one that Gson builds from ReturnObj, after storing that raw JSON through
 * SharedPrefsUtil. sendVerifyData requests the SMS code for the second path, and checkAuthFlag
 * asks whether the user is authenticated. The SMS paths use the literal codes 2001, 2003, 2004 and
 * 2006 rather than Constants.
 */
package com.pelvoria.chekuang.request.user;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.activity.util.SharedPrefsUtil;
import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.UserNode;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录时候的网络请求
 *
 */
public class LoginRequest {
	
	/** 登录 */
	public void loginRequest(String phoneNumber, String password, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "Login"));
		params.add(new BasicNameValuePair("phonenumber", phoneNumber));
		params.add(new BasicNameValuePair("password", password));
		ThreadPoolDo.getInstance().executeThread(new LoginThread(params, handler));
	}
	
	/** 提交设备的信息 */
	public void submitDeviceInfo(String userId, String deviceType, String registrationId, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "SubmitDeviceInfo"));
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("devicetype", deviceType));
		params.add(new BasicNameValuePair("registrationId", registrationId));
		// LoginThread calls this after a password login and passes its own handler. This request
		// never sends anything to that handler.
		ThreadPoolDo.getInstance().executeThread(new SubmitDeviceInfoThread(params, handler));
	}
	
	/** 发送验证码 */
	public void sendVerifyData(String mobile, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "SendVerifyCode"));
		params.add(new BasicNameValuePair("mobile", mobile));
		ThreadPoolDo.getInstance().executeThread(new SendVerifyThread(params, handler));
	}
	
	/** 短信验证码上送 */
	public void loginNewDo(Context context, String mobile, String smsCode, String refererCode, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "SignIn"));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("smscode", smsCode));
		params.add(new BasicNameValuePair("referercode", refererCode));
		// The thread keeps context so that SharedPrefsUtil can write on success.
		ThreadPoolDo.getInstance().executeThread(new LoginNewThread(context, params, handler));
	}
	
	/** 检查认证状态 */
	public void checkAuthFlag(String userId, Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "CheckAuthFlag"));
		// The key here is UserId, while the other calls in this class send lowercase userid.
		params.add(new BasicNameValuePair("UserId", userId));
		ThreadPoolDo.getInstance().executeThread(new CheckAuthThread(params, handler));
	}
	
	/** 检查认证状态 */
	private class CheckAuthThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;

		public CheckAuthThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.getHttpConnect("http://www.autoservice.example/Service/V3/UserIDService.ashx", params);
				System.out.println("The SendVerifyThread sms:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				int re = jsonObject.getInt("Result");
				if (re == 1) {
					JSONObject jsonObjectR = jsonObject.getJSONObject("ReturnObj");
					// IsAuth is read through ParseJson and boxed, so the obj of CHECKSUCCESS is a
					// Boolean. A missing ReturnObj object throws and becomes HTTP_ERROR.
					boolean isAuth = ParseJson.parseBoolean(jsonObjectR, "IsAuth");
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(Constants.CHECKSUCCESS, Boolean.valueOf(isAuth)));
					}
				} else if (re == 0) {
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					// The toast is shown from this pool thread before the handler is notified. The
					// toast and the CHECKERROR message carry the same server text.
					ToastUtils.showLong(message);
					handler.sendMessage(handler.obtainMessage(Constants.CHECKERROR, message));
				}
			} catch (Exception e) {
				// Unlike most threads here, this one does not print the exception before sending
				// HTTP_ERROR.
				if (null != handler) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}

	}
	
	/** 短信验证码上送 */
	private class LoginNewThread extends Thread {
		private Context context;
		private Handler handler;
		private List<BasicNameValuePair> params;

		public LoginNewThread(Context context, List<BasicNameValuePair> params, Handler handler) {
			this.context = context;
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.getHttpConnect("https://www.autoservice.example/service/v2/UserService.ashx", params);
				System.out.println("The SendVerifyThread sms:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				int re = jsonObject.getInt("Result");
				// ReturnObj is read before the branch. A failure reply without ReturnObj therefore
				// throws into the catch, which sends 2006 without the server text. On success this
				// string is the user JSON that Gson parses below.
				String returnObj = jsonObject.getString("ReturnObj");
				if (re == 1 && !TextUtils.isEmpty(returnObj)) {
					// The raw user JSON is saved under the key Password before Gson runs, so it is
					// stored even if fromJson then fails.
					SharedPrefsUtil.putValue(context, "Password", returnObj);
					UserNode userNode = new Gson().fromJson(returnObj,UserNode.class);
					// Replaces the shared user node outright, whereas LoginThread writes into the
					// existing node.
					UserInfo.getInstance().setUserNode(userNode);
					if (null != handler) {
						// 2001 marks success and carries no payload.
						handler.sendEmptyMessage(2001);
					}
				} else if (re == 0) {
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					ToastUtils.showLong(message);
					if (null != handler) {
						// 2006 marks failure; the server text is attached as obj only on this
						// Result 0 path.
						handler.sendMessage(handler.obtainMessage(2006, message));
					}
				}
			} catch (Exception e) {
				if (null != handler) {
					// Every exception, whether a network error or a Gson failure, becomes a bare
					// 2006: the same code as a server refusal, but with no obj.
					handler.sendEmptyMessage(2006);
				}
			}
		}

	}
	
	/** 发送验证码 */
	private class SendVerifyThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;

		public SendVerifyThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.getHttpConnect("http://www.autoservice.example/service/v2/UserService.ashx", params);
				System.out.println("The SendVerifyThread sms:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				int re = jsonObject.getInt("Result");
				// 2003 means the code was sent. 2004 means failure, carrying the server text for
				// Result 0 and a null obj after an exception.
				if (re == 1) {
					if (handler != null) {
						handler.sendEmptyMessage(2003);
					}
				} else if(re == 0){
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					ToastUtils.showLong(message);
					handler.sendMessage(handler.obtainMessage(2004, message));
				}
			} catch (Exception e) {
				if (null != handler) {
					handler.sendEmptyMessage(2004);
				}
			}
		}

	}
	
	/** 登录的时候提交设备信息 */
	private class SubmitDeviceInfoThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;
		
		public SubmitDeviceInfoThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				// The reply is only logged and errors are swallowed. Because this runs as a
				// separate pool task, the login success message does not wait for it.
				String result = MyHttpConnect.getHttpConnect("http://www.autoservice.example/Service/UserService.ashx", params);
				System.out.println("The submitDeviceInfoThread sms:" + result);
			} catch (Exception e) {}
		}
		
	}
	
	/** 登录的线程 */
	private class LoginThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;
		
		public LoginThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.postHttpConnect("https://www.autoservice.example/Service/UserService.ashx", params);
				System.out.println("The regist sms:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				int re = jsonObject.getInt("Result");
				if (re == 1) {
					JSONObject jsonObjectR = jsonObject.getJSONObject("ReturnObj");
					// parseInfo has to run before submitDeviceInfo, because the device call reads
					// user id, device type and registration id back from the node it has just
					// filled.
					parseInfo(jsonObjectR);
					// The device type is turned into a String by concatenation. This line only
					// queues another pool task; LOGINSUCCESS is sent right after, without waiting
					// for it.
					submitDeviceInfo(UserInfo.getInstance().getUserNode().getUserId(), UserInfo.getInstance().getUserNode().getDeviceType() + "", UserInfo.getInstance().getUserNode().getRegistrationId(), handler);
					if (handler != null) {
						handler.sendEmptyMessage(Constants.LOGINSUCCESS);
					}
				} else if (re == 0) {
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != handler) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}

		/**
		 * Writes into the existing UserInfo node rather than creating one, so getUserNode must
		 * already return a node. A key absent from the reply leaves the field with whatever
		 * ParseJson returns for it.
		 */
		private void parseInfo(JSONObject jsonObject) throws JSONException {
			UserInfo.getInstance().getUserNode().setUserId(ParseJson.parseString(jsonObject, "UserId"));
			UserInfo.getInstance().getUserNode().setMobilePhone(ParseJson.parseString(jsonObject, "MobilePhone"));
			UserInfo.getInstance().getUserNode().setMobilePhoneLocation(ParseJson.parseString(jsonObject, "MobilePhoneLocation"));
			// Both balances are read as doubles, while FreezingAmount stays a string.
			UserInfo.getInstance().getUserNode().setOrdinaryBalance(ParseJson.parseDouble(jsonObject, "OrdinaryBalance"));
			UserInfo.getInstance().getUserNode().setPresentBalance(ParseJson.parseDouble(jsonObject, "PresentBalance"));
			UserInfo.getInstance().getUserNode().setFreezingAmount(ParseJson.parseString(jsonObject, "FreezingAmount"));
			UserInfo.getInstance().getUserNode().setiPAddress(ParseJson.parseString(jsonObject, "IPAddress"));
			UserInfo.getInstance().getUserNode().setiPLocation(ParseJson.parseString(jsonObject, "IPLocation"));
			UserInfo.getInstance().getUserNode().setCreateTime(ParseJson.parseString(jsonObject, "CreateTime"));
			UserInfo.getInstance().getUserNode().setUpdateUser(ParseJson.parseString(jsonObject, "UpdateUser"));
			UserInfo.getInstance().getUserNode().setUpdateTime(ParseJson.parseString(jsonObject, "UpdateTime"));
			UserInfo.getInstance().getUserNode().setActiveFlg(ParseJson.parseBoolean(jsonObject, "ActiveFlg"));
			UserInfo.getInstance().getUserNode().setbYSearchCount(ParseJson.parseInt(jsonObject, "BYSearchCount"));
			UserInfo.getInstance().getUserNode().setbXSearchCount(ParseJson.parseInt(jsonObject, "BXSearchCount"));
			// DeviceType and RegistrationId are read here so that run can pass them on to
			// submitDeviceInfo.
			UserInfo.getInstance().getUserNode().setDeviceType(ParseJson.parseInt(jsonObject, "DeviceType"));
			UserInfo.getInstance().getUserNode().setRegistrationId(ParseJson.parseString(jsonObject, "RegistrationId"));
		}

	}
	
}
