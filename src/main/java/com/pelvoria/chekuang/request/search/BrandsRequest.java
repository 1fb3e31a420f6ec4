/*
 * Fetches brand lists from a brand service in three forms: commonly used brands, the full tiered
 * list, and the sub-brands of one brand. Each public method builds its form fields and hands a
 * dedicated worker thread to ThreadPoolDo. The worker posts the fields, checks the JSON Result
 * code, converts ReturnObj into BrandNode objects and sends them through the caller's Handler
 * under a what code specific to that list. parseResult serves the full and sub-brand lists and
 * parseUsualResult the common list; all three workers report server errors as REQUEST_ERROR and
 * exceptions as HTTP_ERROR.
 */
package com.pelvoria.chekuang.request.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandsRequest {
	
	public void getUsualBrands(Handler handler) {
		List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
		nameValues.add(new BasicNameValuePair("Method", "GetCommonlyUsedBrandList"));
		
		ThreadPoolDo.getInstance().executeThread(new UsualBrandsThread(nameValues, handler));
	}
	
	public void getBrands(Handler handler) {
		List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
		nameValues.add(new BasicNameValuePair("Method", "GetTierBrandList"));
		
		ThreadPoolDo.getInstance().executeThread(new BrandsThread(nameValues, handler));
	}
	
	/**
	 * brandId names the parent brand. The reply goes through the same parseResult as the full list
	 * but is sent as BRAND_SUB_LIST_GET_SUCCESS, so the handler can tell the two lists apart.
	 */
	public void getSubdBrands(String brandId, Handler handler) {
		List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
		nameValues.add(new BasicNameValuePair("Method", "GetSubBrandList"));
		nameValues.add(new BasicNameValuePair("brandid", brandId));
		
		ThreadPoolDo.getInstance().executeThread(new SubBrandsThread(nameValues, handler));
	}
	
	/**
	 * Worker for the sub-brand list. It holds the form fields and the handler that receives its
	 * single outcome message.
	 */
	private class SubBrandsThread extends Thread {
		private List<BasicNameValuePair> params;
		private Handler handler;
		
		public SubBrandsThread(List<BasicNameValuePair> params, Handler handler) {
			this.params = params;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			super.run();
			
			try {
				String result = MyHttpConnect.postHttpConnect("http://www.carquery.example/service/BrandService.ashx", params);
				System.out.println("The brands:" + result);
				// A null or empty reply returns without sending anything, so the handler gets no
				// message.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				
				JSONObject jsonObject = new JSONObject(result);
				int jResult = jsonObject.getInt("Result");
				if (jResult == 1) {
					List<BrandNode> list = parseResult(jsonObject);
					Message msg = handler.obtainMessage();
					msg.what = Constants.BRAND_SUB_LIST_GET_SUCCESS;
					msg.obj = list;
					handler.sendMessage(msg);
				} else if (jResult == 0) {
					String msgStr = jsonObject.getString("Message");
					System.out.println("The message:" + msgStr);
					Message msg = handler.obtainMessage();
					msg.what = Constants.REQUEST_ERROR;
					msg.obj = msgStr;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// parseResult reads every key with the strict org.json getters, so one incomplete
				// brand entry turns the whole reply into HTTP_ERROR.
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}
	}
	
	/**
	 * Worker for the full tiered brand list. It reports success as BRAND_LIST_GET_SUCCESS and
	 * otherwise follows the same path as the sub-brand worker.
	 */
	private class BrandsThread extends Thread {
		private List<BasicNameValuePair> params;
		private Handler handler;
		
		public BrandsThread(List<BasicNameValuePair> params, Handler handler) {
			this.params = params;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			super.run();
			
			try {
				String result = MyHttpConnect.postHttpConnect("http://www.carquery.example/service/BrandService.ashx", params);
				System.out.println("The brands:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				
				JSONObject jsonObject = new JSONObject(result);
				int jResult = jsonObject.getInt("Result");
				if (jResult == 1) {
					List<BrandNode> list = parseResult(jsonObject);
					Message msg = handler.obtainMessage();
					msg.what = Constants.BRAND_LIST_GET_SUCCESS;
					msg.obj = list;
					handler.sendMessage(msg);
				} else if (jResult == 0) {
					String msgStr = jsonObject.getString("Message");
					System.out.println("The message:" + msgStr);
					Message msg = handler.obtainMessage();
					msg.what = Constants.REQUEST_ERROR;
					msg.obj = msgStr;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}
	}
	
	/**
	 * Worker for the commonly used brands. It differs from the other two only in using
	 * parseUsualResult and the BRAND_USUAL_GET_SUCCESS code.
	 */
	private class UsualBrandsThread extends Thread {
		private List<BasicNameValuePair> params;
		private Handler handler;
		
		public UsualBrandsThread(List<BasicNameValuePair> params, Handler handler) {
			this.params = params;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			super.run();
			
			try {
				String result = MyHttpConnect.postHttpConnect("http://www.carquery.example/service/BrandService.ashx", params);
				System.out.println("The usual brands:" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}
				
				JSONObject jsonObject = new JSONObject(result);
				int jResult = jsonObject.getInt("Result");
				if (jResult == 1) {
					List<BrandNode> list = parseUsualResult(jsonObject);
					Message msg = handler.obtainMessage();
					msg.what = Constants.BRAND_USUAL_GET_SUCCESS;
					msg.obj = list;
					handler.sendMessage(msg);
				} else if (jResult == 0) {
					String msgStr = jsonObject.getString("Message");
					System.out.println("The message:" + msgStr);
					Message msg = handler.obtainMessage();
					msg.what = Constants.REQUEST_ERROR;
					msg.obj = msgStr;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}
		}
	}
	
	/**
	 * Reads at most the first five ReturnObj entries. With eight entries the loop breaks at i = 5
	 * and returns five nodes; with three it returns all three. Every field uses the strict
	 * org.json getters, so a missing or mistyped key throws rather than defaulting.
	 */
	private List<BrandNode> parseUsualResult(JSONObject jsonObject) throws JSONException {
		JSONArray array = jsonObject.getJSONArray("ReturnObj");
		List<BrandNode> list = new ArrayList<BrandNode>();
		for (int i=0; i<array.length(); i++) {
			if (i >= 5) // 常用品牌只显示5个
				break;
			JSONObject childObj = array.getJSONObject(i);
			BrandNode node = new BrandNode();
			node.setBrandId(childObj.getString("BrandId"));
			node.setBrandName(childObj.getString("BrandName"));
			node.setLogo(childObj.getString("LOGO"));
			node.setQueryCost(childObj.getString("QueryCost"));
			// Every usual brand gets the fixed first letter "@", since upper-casing "@" leaves it
			// unchanged. The reply's FirstLetter is not read here.
			node.setFirstLetter("@".toUpperCase());
			node.setNeedPlateNumber(childObj.getInt("NeedPlateNumber"));
			node.setSearchStartTime(childObj.getString("SearchStartTime"));
			node.setSearchEndTime(childObj.getString("SearchEndTime"));
			node.setStatus(childObj.getInt("Status"));
			node.setCommonlyUsed(childObj.getBoolean("IsCommonlyUsed"));
			node.setSequenceNumber(childObj.getString("SequenceNumber"));
			node.setCreateUser(childObj.getString("CreateUser"));
			node.setCreateTime(childObj.getString("CreateTime"));
			node.setUpdateUser(childObj.getString("UpdateUser"));
			node.setUpdateTime(childObj.getString("UpdateTime"));
			node.setActiveFlg(childObj.getBoolean("ActiveFlg"));
			list.add(node);
		}
		
		return list;
	}
	
	/**
	 * Converts every ReturnObj entry into a BrandNode in reply order, with no cap. It also reads
	 * HasSubBrands, which parseUsualResult skips.
	 */
	private List<BrandNode> parseResult(JSONObject jsonObject) throws JSONException {
		JSONArray array = jsonObject.getJSONArray("ReturnObj");
		List<BrandNode> list = new ArrayList<BrandNode>();
		for (int i=0; i<array.length(); i++) {
			JSONObject child = array.getJSONObject(i);
			BrandNode node = new BrandNode();
			node.setBrandId(child.getString("BrandId"));
			node.setBrandName(child.getString("BrandName"));
			node.setLogo(child.getString("LOGO"));
			node.setQueryCost(child.getString("QueryCost"));
			// FirstLetter is upper-cased, so "b" from the server is stored as "B".
			node.setFirstLetter(child.getString("FirstLetter").toUpperCase());
			node.setNeedPlateNumber(child.getInt("NeedPlateNumber"));
			node.setSearchStartTime(child.getString("SearchStartTime"));
			node.setSearchEndTime(child.getString("SearchEndTime"));
			node.setStatus(child.getInt("Status"));
			node.setCommonlyUsed(child.getBoolean("IsCommonlyUsed"));
			node.setSequenceNumber(child.getString("SequenceNumber"));
			node.setCreateUser(child.getString("CreateUser"));
			node.setCreateTime(child.getString("CreateTime"));
			node.setUpdateUser(child.getString("UpdateUser"));
			node.setUpdateTime(child.getString("UpdateTime"));
			node.setActiveFlg(child.getBoolean("ActiveFlg"));
			node.setHasSubBrands(child.getBoolean("HasSubBrands"));
			list.add(node);
		}
		
		return list;
	}
	
}
