/*
 * Loads the coupon list from the coupon service on a pool thread and delivers it to a Handler.
 * getCouponList sends only the Method parameter, using GET. CouponListThread reads the Result
 * code: on 1 it sends the ReturnObj array, parsed into CouponNode objects, with
 * COUPON_LIST_GET_SUCCESS. On 0 it sends the server Message with REQUEST_ERROR.
 */
package com.pelvoria.chekuang.request.user;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.CouponNode;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消费券返回的信息
 * 
 */
public class CouponRequest {

	public void getCouponList(Handler handler) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "GetCouponList"));
		// The thread is queued on the shared ThreadPoolDo pool, and this method returns before any
		// network work starts.
		ThreadPoolDo.getInstance().executeThread(new CouponListThread(params, handler));
	}

	private class CouponListThread extends Thread {
		private Handler handler;
		private List<BasicNameValuePair> params;

		public CouponListThread(List<BasicNameValuePair> params, Handler handler) {
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.getHttpConnect("http://www.autoservice.example/service/CouponService.ashx", params);
				System.out.println("The regist coupons:" + result);
				// An empty reply makes the thread exit without notifying the handler.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				// Codes other than 1 and 0 produce no message at all.
				int re = jsonObject.getInt("Result");
				if (re == 1) {
					List<CouponNode> couponNodes = parseCouponList(jsonObject.getJSONArray("ReturnObj"));
					// couponNodes is non-null here, because getJSONArray either returns an array
					// or throws.
					System.out.println("The nodes size:" + couponNodes.size());
					handler.sendMessage(handler.obtainMessage(Constants.COUPON_LIST_GET_SUCCESS, couponNodes));
				} else if (re == 0) {
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}

		/**
		 * Unlike the consume-record parser, this one reads fields with plain JSONObject getters. A
		 * missing key or a non-integer Status therefore throws JSONException, run turns that into
		 * HTTP_ERROR, and no partial list is sent.
		 */
		private List<CouponNode> parseCouponList(JSONArray jsonArray) throws JSONException {
			if (jsonArray == null) {
				return null;
			}
			List<CouponNode> couponNodes = new ArrayList<CouponNode>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CouponNode node = new CouponNode();
				JSONObject rawJsonObject = jsonArray.getJSONObject(i);
				node.setCouponId(rawJsonObject.getString("CouponId"));
				node.setCouponTitle(rawJsonObject.getString("CouponTitle"));
				node.setRemarks(rawJsonObject.getString("Remarks"));
				node.setStatus(rawJsonObject.getInt("Status"));
				node.setPurchaseAmount(rawJsonObject.getString("PurchaseAmount"));
				node.setArrivalAmount(rawJsonObject.getString("ArrivalAmount"));
				node.setCreateTime(rawJsonObject.getString("CreateTime"));
				couponNodes.add(node);
			}
			return couponNodes;
		}
	}

}
