/*
 * Fetches a user's order records, filtered by order type, brand, status and VIN, and delivers them
 * grouped by name. getModelRecords builds the form fields and hands a ModelRecordsThread to
 * ThreadPoolDo. The worker posts them, parses the JSON reply with parseMaintainceList into a
 * LinkedHashMap from group to MaintainceNode list, and sends that map as MODEL_RECORDS_SUCCESS. A
 * server-side error is shown as a long toast instead of being sent to the handler, and an
 * exception becomes an empty HTTP_ERROR message.
 */
package com.pelvoria.chekuang.request.record;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.MaintainceNode;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelRecordsRequest {
	
	/**
	 * The handler only ever receives MODEL_RECORDS_SUCCESS or HTTP_ERROR. A Result 0 reply reaches
	 * the user as a toast, and the caller gets no message at all.
	 */
	public void getModelRecords(String orderType, String brandId, String userId, String status, String vin, Handler handler) {
		List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
		nameValues.add(new BasicNameValuePair("Method", "GetOrderList"));
		nameValues.add(new BasicNameValuePair("orderType", orderType));
		nameValues.add(new BasicNameValuePair("brandid", brandId));
		nameValues.add(new BasicNameValuePair("userId", userId));
		nameValues.add(new BasicNameValuePair("status", status));
		nameValues.add(new BasicNameValuePair("vin", vin));
		
		ThreadPoolDo.getInstance().executeThread(new ModelRecordsThread(nameValues, handler));
	}
	
	private class ModelRecordsThread extends Thread {
		private List<BasicNameValuePair> params;
		private Handler handler;
		
		public ModelRecordsThread(List<BasicNameValuePair> params, Handler handler) {
			this.params = params;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			super.run();
			
			try {
				String result = MyHttpConnect.postHttpConnect("http://www.carquery.example/service/v2/SearchService.ashx?", params);
				System.out.println("The BY records result:" + result);
				// A null or empty reply ends the worker silently, with no toast and no message.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				
				JSONObject jsonObject = new JSONObject(result);
				int jResult = jsonObject.getInt("Result");
				if (jResult == 1) {
					JSONArray array = jsonObject.getJSONArray("ReturnObj");
					Map<String, List<MaintainceNode>> map = parseMaintainceList(array);
					Message msg = handler.obtainMessage();
					msg.obj = map;
					msg.what = Constants.MODEL_RECORDS_SUCCESS;
					handler.sendMessage(msg);
				} else if (jResult == 0) {
					String msgStr = jsonObject.getString("Message");
					System.out.println("The message:" + msgStr);
					// The toast is skipped when the Message text is null or empty, so such a
					// failure shows nothing anywhere.
					if (!TextUtils.isEmpty(msgStr)) {
						ToastUtils.showLong(msgStr);
					}
				}
			} catch (Exception e) {
				// No stack trace is printed here. Any exception, from the connection or from a
				// missing JSON key, is only reported as HTTP_ERROR, and only when a handler was
				// given.
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}
		
		private Map<String, List<MaintainceNode>> parseMaintainceList(JSONArray array) throws JSONException {
			if (array == null) {
				return null;
			}
			
			// Group order follows the reply. A repeated group name keeps its first position, but
			// its list is replaced by the later one.
			Map<String, List<MaintainceNode>> map = new LinkedHashMap<String, List<MaintainceNode>>();
			List<MaintainceNode> nodes = null;
			for (int i=0; i<array.length(); i++) {
				JSONObject jObject = array.getJSONObject(i);
				String group = ParseJson.parseString(jObject, "Group");
				
				// A missing or non-array Items makes getJSONArray throw, which aborts parsing and
				// leads to HTTP_ERROR.
				JSONArray cArray = jObject.getJSONArray("Items");
				if (cArray != null) {
					nodes = new ArrayList<MaintainceNode>();
					for (int j=0; j<cArray.length(); j++) {
						JSONObject jobj = cArray.getJSONObject(j);
						MaintainceNode node = new MaintainceNode();
						node.setRequestId(ParseJson.parseString(jobj, "RequestId"));
						node.setTcRequestId(ParseJson.parseString(jobj, "TCRequestId"));
						node.setBrandName(ParseJson.parseString(jobj, "BrandName"));
						node.setAmount(ParseJson.parseString(jobj, "Amount"));
						node.setRequestTime(ParseJson.parseString(jobj, "RequestTime"));
						node.setStatus(ParseJson.parseInt(jobj, "Status"));
						// On top of the fields BYRecordsRequest reads, each node here also gets
						// the order type, type name, VIN, plate, result URL and error message.
						node.setOrderType(ParseJson.parseInt(jobj, "OrderType"));
						node.setOrderTypeName(ParseJson.parseString(jobj, "OrderTypeName"));
						node.setVin(ParseJson.parseString(jobj, "VIN"));
						node.setPlateNumber(ParseJson.parseString(jobj, "PlateNumber"));
						node.setResultUrl(ParseJson.parseString(jobj, "ResultUrl"));
						node.setErrorMessage(ParseJson.parseString(jobj, "ErrorMessage"));
						nodes.add(node);
					}
				}
				map.put(group, nodes);
			}
			return map;
		}
	}

}
