/*
 * Fetches a user's BX record list from a remote search service and delivers it as InsuranceNode
 * objects through an Android Handler. getBXRecords builds the form fields and hands a
 * BXRecordsThread to ThreadPoolDo. The worker posts the fields, reads the JSON reply, converts the
 * ReturnObj array with parseInsuranceList and sends the outcome as a Message whose what code
 * separates success from a server-side error.
 */
package com.pelvoria.chekuang.request.record;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.InsuranceNode;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BXRecordsRequest {
	
	/**
	 * Method names the server-side operation and userid selects whose records come back. The
	 * handler must be non-null, because the worker calls obtainMessage on it once a reply with
	 * Result 1 or 0 arrives.
	 */
	public void getBXRecords(String userId, Handler handler) {
		List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
		nameValues.add(new BasicNameValuePair("Method", "BXSearchList"));
		nameValues.add(new BasicNameValuePair("userid", userId));
		
		ThreadPoolDo.getInstance().executeThread(new BXRecordsThread(nameValues, handler));
	}
	
	private class BXRecordsThread extends Thread {
		private List<BasicNameValuePair> params;
		private Handler handler;
		
		public BXRecordsThread(List<BasicNameValuePair> params, Handler handler) {
			this.params = params;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			super.run();
			
			try {
				String result = MyHttpConnect.postHttpConnect("https://www.carquery.example/service/v2/SearchService.ashx?", params);
				System.out.println("The BX records result:" + result);
				// TextUtils.isEmpty is true for both null and "", and either case ends the worker
				// with no message, so the caller's handler hears nothing.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				
				JSONObject jsonObject = new JSONObject(result);
				int jResult = jsonObject.getInt("Result");
				// Only Result 1 and Result 0 send anything. Any other value, or an exception while
				// posting or parsing, is dropped, with at most a printed stack trace.
				if (jResult == 1) {
					JSONArray array = jsonObject.getJSONArray("ReturnObj");
					List<InsuranceNode> insuranceNodes = parseInsuranceList(array);
					Message msg = handler.obtainMessage();
					msg.obj = insuranceNodes;
					msg.what = Constants.BX_RECORDS_SUCCESS;
					handler.sendMessage(msg);
				} else if (jResult == 0) {
					String msgStr = jsonObject.getString("Message");
					System.out.println("The message:" + msgStr);
					Message msg = handler.obtainMessage();
					msg.obj = msgStr;
					msg.what = Constants.REQUEST_ERROR;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private List<InsuranceNode> parseInsuranceList(JSONArray array) throws JSONException {
			// With a null array the success message carries null instead of a list. Otherwise
			// entries map one-to-one in array order, so three entries give three nodes.
			if (array == null) {
				return null;
			}
			
			List<InsuranceNode> list = new ArrayList<InsuranceNode>();
			for (int i=0; i<array.length(); i++) {
				InsuranceNode node = new InsuranceNode();
				JSONObject jobj = array.getJSONObject(i);
				node.setRequestId(ParseJson.parseString(jobj, "RequestId"));
				node.setTcRequestId(ParseJson.parseString(jobj, "TCRequestId"));
				node.setPlateNumber(ParseJson.parseString(jobj, "PlateNumber"));
				node.setVin(ParseJson.parseString(jobj, "VIN"));
				node.setAmount(ParseJson.parseString(jobj, "Amount"));
				node.setRequestTime(ParseJson.parseString(jobj, "RequestTime"));
				node.setStatus(ParseJson.parseInt(jobj, "Status"));
				node.setLossCount(ParseJson.parseInt(jobj, "LossCount"));
				node.setInsuranceCount(ParseJson.parseInt(jobj, "InsuranceCount"));
				node.setBrandName(ParseJson.parseString(jobj, "BrandName"));
				list.add(node);
			}
			return list;
		}
	}

}
