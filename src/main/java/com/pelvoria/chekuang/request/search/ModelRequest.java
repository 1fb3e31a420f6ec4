/*
 * Loads the search types offered to a user and stores the enabled ones in the shared UserInfo
 * instance. getModels hands a ModelsThread to ThreadPoolDo. On a Result 1 reply the worker runs
 * parseModels, which writes the list into UserInfo, and only then sends an empty SEARCH_TYPE
 * message. The handler must therefore read the list from UserInfo rather than from the message.
 */
package com.pelvoria.chekuang.request.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.ModelNode;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelRequest {

	public void getModels(String userId, Handler handler) {
		List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
		nameValues.add(new BasicNameValuePair("Method", "GetSearchSettingV3"));
		nameValues.add(new BasicNameValuePair("userId", userId));
		
		ThreadPoolDo.getInstance().executeThread(new ModelsThread(nameValues, handler));
	}
	
	private class ModelsThread extends Thread {
		private List<BasicNameValuePair> params;
		private Handler handler;
		
		public ModelsThread(List<BasicNameValuePair> params, Handler handler) {
			this.params = params;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			super.run();
			
			try {
				String result = MyHttpConnect.postHttpConnect("http://www.carquery.example/service/v2/commonservice.ashx?", params);
				System.out.println("The models:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				
				JSONObject jsonObject = new JSONObject(result);
				int jResult = jsonObject.getInt("Result");
				if (jResult == 1) {
					// parseModels must finish before the signal is sent. If it throws,
					// setModelType is never reached and the handler gets HTTP_ERROR instead.
					parseModels(jsonObject);
					handler.sendEmptyMessage(Constants.SEARCH_TYPE);
				} else if (jResult == 0) {
					// Result 0 passes the server's Message text to the handler as REQUEST_ERROR;
					// any other Result value sends nothing.
					String msgStr = jsonObject.getString("Message");
					System.out.println("The message:" + msgStr);
					Message msg = handler.obtainMessage();
					msg.obj = msgStr;
					msg.what = Constants.REQUEST_ERROR;
					handler.sendMessage(msg );
				}
			} catch (Exception e) {
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}
		
		/**
		 * Looks at no more than the first five ReturnObj entries and keeps only the enabled ones.
		 * Seven entries with the third disabled give a list of four.
		 */
		private void parseModels(JSONObject jsonObject) throws JSONException {
			JSONArray array = jsonObject.getJSONArray("ReturnObj");
			List<ModelNode> list = new ArrayList<ModelNode>();
			for (int i=0; i<array.length(); i++) {
				if (i >= 5) { // 最多处理前5项
					break;
				}
				JSONObject jobj = array.getJSONObject(i);
				ModelNode node = new ModelNode();
				String searchType = ParseJson.parseString(jobj, "SearchType"); 
				node.setSearchType(searchType);
				node.setCost(ParseJson.parseDouble(jobj, "Cost"));
				node.setSearchTypeName(ParseJson.parseString(jobj, "SearchTypeName"));
				boolean isEnable = ParseJson.parseBoolean(jobj, "IsEnable");
				node.setEnable(isEnable);
				// Maps each known SearchType name to a numeric type from 0 to 5, so TCSearch
				// becomes 2. For an unlisted name setType is never called.
				if ("BYSearch".equals(searchType)) {
					node.setType(0);
				} else if ("BXSearch".equals(searchType)) {
					node.setType(1);
				} else if ("TCSearch".equals(searchType)) {
					node.setType(2);
				} else if ("BXTPSimpleVer".equals(searchType)) {
					node.setType(3);
				} else if ("BXTPDetailVer".equals(searchType)) {
					node.setType(4);
				} else if ("BXTPDCountryVer".equals(searchType)) {
					node.setType(5);
				}
				if (isEnable) { // 只加入IsEnable为true的项
					list.add(node);
				}
			}
			// The list is passed to setModelType even when it is empty, for example when every one
			// of the first five entries is disabled.
			UserInfo.getInstance().setModelType(list);
		}
	}
	
}
