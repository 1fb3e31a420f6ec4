/*
 * Fetches a user's purchase history from the user service off the UI thread and reports the
 * outcome to the caller's Handler. getConsumeList builds the form parameters and queues a
 * ConsumeListThread on the shared ThreadPoolDo pool. The thread posts the parameters and reads the
 * Result code from the JSON reply. On 1 it turns the ReturnObj array into ConsumerRecordNode
 * objects. Results and errors reach the caller only as Handler messages, so the caller must
 * dispatch on the what codes from Constants.
 */
package com.pelvoria.chekuang.request.user;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.ConsumerRecordNode;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消费列表的处理
 * 
 */
public class ConsumeRecordsRequest {
	
	/** the consume list request */
	public void getConsumeList(String userId, Handler handler) {
		// The Method pair selects the server operation, and userid is sent exactly as given.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "PurchaseHistory"));
		params.add(new BasicNameValuePair("userid", userId));
		// Returns at once; the request runs on a pool thread, so the list arrives later as a
		// message.
		ThreadPoolDo.getInstance().executeThread(new ConsumeListThread(params, handler));
	}

	/** the consume list thread */
	private class ConsumeListThread extends Thread {
		private List<BasicNameValuePair> params;
		private Handler handler;

		public ConsumeListThread(List<BasicNameValuePair> params, Handler handler) {
			this.params = params;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			try {
				String result = MyHttpConnect.postHttpConnect("http://www.autoservice.example/Service/UserService.ashx", params);
				System.out.println("The consume list:" + result);
				// A null or empty body ends the thread without sending any message, so the caller
				// sees neither success nor error.
				if (TextUtils.isEmpty(result))  {
					return;
				}
				JSONObject jsonObject = new JSONObject(result);
				int re = jsonObject.getInt("Result");
				// Result 1 carries the record array in ReturnObj and 0 carries text in Message;
				// any other code sends nothing.
				if (re == 1) {
					List<ConsumerRecordNode> nodes = parseConsumeRecords(jsonObject.getJSONArray("ReturnObj"));
					// The message's obj is the List of ConsumerRecordNode, which is empty when the
					// server array is empty.
					handler.sendMessage(handler.obtainMessage(Constants.CONSUME_LIST_SUCCESS, nodes));
				} else if (re == 0) {
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}
			} catch (Exception e) {
				// Network failures, malformed JSON and a missing Result, ReturnObj or Message key
				// all end here and become one bare HTTP_ERROR message.
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}

		/**
		 * Maps each array element, in order, to a ConsumerRecordNode read through ParseJson. If an
		 * element is not an object, getJSONObject throws and the whole list is abandoned.
		 */
		private List<ConsumerRecordNode> parseConsumeRecords(JSONArray jsonArray) throws JSONException {
			if (jsonArray == null) {
				return null;
			}
			List<ConsumerRecordNode> nodes = new ArrayList<ConsumerRecordNode>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ConsumerRecordNode node = new ConsumerRecordNode();
				node.setTitle(ParseJson.parseString(jsonObject, "Title"));
				node.setSubTitle(ParseJson.parseString(jsonObject, "SubTitle"));
				node.setAmount(ParseJson.parseString(jsonObject, "Amount"));
				node.setRetunded(ParseJson.parseBoolean(jsonObject, "Retunded"));
				node.setPurchaseTime(ParseJson.parseString(jsonObject, "PurchaseTime"));
				node.setRemark(ParseJson.parseString(jsonObject, "Remark"));
				nodes.add(node);
			}
			return nodes;
		}

	}
	
}
