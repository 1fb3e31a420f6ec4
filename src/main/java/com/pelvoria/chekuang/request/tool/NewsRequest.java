/*
 * Loads one page of news items. getNews turns the page index and size into string parameters for
 * the "GetNews" method and runs a NewsListThread through ThreadPoolDo. The thread posts to the
 * common service. On Result 1 it parses "ReturnObj" into NewNode entries and sends them as
 * NEW_LIST_SUCCESS; on Result 0 it sends "Message" as REQUEST_ERROR. Anything thrown is reported
 * as HTTP_ERROR.
 */
package com.pelvoria.chekuang.request.tool;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.NewNode;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRequest {

	/**
	 * 获取新闻的列表
	 * @param pageIndex
	 * @param pageSize
	 * @param handler
	 */
	public void getNews(int pageIndex, int pageSize, Handler handler){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "GetNews"));
		// For example, getNews(2, 10, h) sends pagesize "10" and pageindex "2"; the values are not
		// range-checked here.
		params.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("pageindex", String.valueOf(pageIndex)));
		ThreadPoolDo.getInstance().executeThread(new NewsListThread(params, handler));
	}
	
	/**
	 * 新闻列表信息
	 */
	private class NewsListThread extends Thread{

		private Handler handler;
		private List<BasicNameValuePair> params;
		
		public NewsListThread(List<BasicNameValuePair> params,Handler handler) {
			super();
			this.params = params;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			try{
				String json = MyHttpConnect.postHttpConnect("http://www.carquery.example/service/CommonService.ashx?", params);
				System.out.println("The news result:" + json);
				// An empty reply returns with no message, whereas anything thrown in this block
				// produces HTTP_ERROR below.
				if(TextUtils.isEmpty(json)){
					return;
				}
				JSONObject jsonObject = new JSONObject(json);
				int result = jsonObject.getInt("Result");
				if(result == 1){
					JSONArray array = jsonObject.getJSONArray("ReturnObj");
					List<NewNode> nodes = parseNewsList(array);
					handler.sendMessage(handler.obtainMessage(Constants.NEW_LIST_SUCCESS, nodes ));
				}else if(result == 0){
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}
			}catch(Exception e){
				// This catch receives anything thrown in the try, JSON errors such as a missing
				// "Result" key included. HTTP_ERROR therefore does not tell a parse failure from a
				// connection failure.
				if(handler != null){
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}
		
		/**
		 * 解析新闻列表
		 * @param array
		 * @return
		 * @throws JSONException 
		 */
		private List<NewNode> parseNewsList(JSONArray array) throws JSONException{
			if(array == null){
				return null;
			}
			List<NewNode> nodes = new ArrayList<NewNode>();
			// Each array item becomes one NewNode, kept in reply order. An empty array gives an
			// empty list, which is still sent as NEW_LIST_SUCCESS.
			for(int i=0; i<array.length(); i++ ){
				NewNode node = new NewNode();
				JSONObject jsonObject = array.getJSONObject(i);
				node.setId(ParseJson.parseString(jsonObject, "Id"));
				node.setTitle(ParseJson.parseString(jsonObject, "Title"));
				node.setPublishTime(ParseJson.parseString(jsonObject, "PublishTime"));
				nodes.add(node);
			}
			return nodes;
		}
	}
}
