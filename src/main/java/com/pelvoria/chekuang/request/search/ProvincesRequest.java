/*
 * Fetches the list of provinces that can be queried. getProvinces builds a single
 * "Method=GetLimitedProvinceList" form parameter and hands a ProvincesThread to ThreadPoolDo. The
 * thread posts it to the common service and reads the integer "Result" from the reply. On 1 it
 * turns "ReturnObj" into ProvinceNode objects and sends them to the handler as
 * NUMBER_PLATE_PROVINCES; on 0 it forwards "Message" as REQUEST_ERROR.
 */
package com.pelvoria.chekuang.request.search;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.ProvinceNode;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvincesRequest {

	/**
	 * 获取可查询的省份列表
	 * @param handler
	 */
	public void getProvinces(Handler handler){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "GetLimitedProvinceList"));
		ThreadPoolDo.getInstance().executeThread(new ProvincesThread(params, handler));
	}
	
	private class ProvincesThread extends Thread{
		
		private List<BasicNameValuePair> params;
		private Handler handler;
		
		public ProvincesThread(List<BasicNameValuePair> params, Handler handler ) {
			super();
			this.params = params;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			try {
				String json = MyHttpConnect.postHttpConnect(
						"http://www.carquery.example/service/CommonService.ashx?", params);
				System.out.println("The usual brands:" + json);
				// An empty or null reply ends the thread without sending anything, so the handler
				// gets no message at all for this request.
				if (TextUtils.isEmpty(json)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(json);
				int result = jsonObject.getInt("Result");
				// Only 1 and 0 are handled. Any other Result value sends nothing, and so does bad
				// JSON or a missing "Result" key, which throws into the catch below.
				if (result == 1) {
					List<ProvinceNode> nodes = parseResult(jsonObject);
					handler.sendMessage(handler.obtainMessage(Constants.NUMBER_PLATE_PROVINCES, nodes));
				} else if (result == 0) {
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					// The handler is null-checked only here; the success branch above calls it
					// directly, so callers must pass a non-null handler.
					if(handler != null){
						handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 解析返回的信息
		 * @param jsonObject
		 * @return
		 * @throws JSONException
		 */
		private List<ProvinceNode> parseResult(JSONObject jsonObject) throws JSONException{
			if (jsonObject == null) {
				return null;
			}
			// getJSONArray throws if "ReturnObj" is absent, which ends the parse and is caught in
			// run. An empty array gives an empty list, which is still sent.
			JSONArray array = jsonObject.getJSONArray("ReturnObj");
			List<ProvinceNode> nodes = new ArrayList<ProvinceNode>();
			for(int i=0; i<array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				ProvinceNode node = new ProvinceNode();
				node.setProvinceId(ParseJson.parseString(object, "ProvinceId"));
				node.setProvinceName(ParseJson.parseString(object, "ProvinceName"));
				node.setShortName(ParseJson.parseString(object, "ShortName"));
				node.setQueryInsurance(ParseJson.parseBoolean(object, "IsQueryInsurance"));
				nodes.add(node);
			}
			return nodes;
		}
		
	}
}
