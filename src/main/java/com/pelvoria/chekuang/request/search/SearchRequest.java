/*
 * Builds and sends the app's search-related service calls: focus-image lists, three kinds of
 * search request, brand lookup by VIN and order creation. Each public method packs its arguments
 * as form parameters with a "Method" name and gives a matching private Thread subclass to
 * ThreadPoolDo. The image and brand threads post through MyHttpConnect.postHttpConnect, parse the
 * JSON reply themselves and send the handler either a result message or REQUEST_ERROR. The search
 * and order threads pass params and handler straight to MyHttpConnect.postSearchConnect, so what
 * the handler receives for them is decided there.
 */
package com.pelvoria.chekuang.request.search;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.BrandNode;
import com.pelvoria.chekuang.node.ImageNode;
import com.pelvoria.chekuang.util.ThreadPoolDo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
	
	/**
	 * 获取图片列表
	 * @param linkType
	 * @param topNumber
	 * @param handler
	 */
	public void getImageList(String linkType, String topNumber, Handler handler){
		// linkType and topNumber are sent as given under the lowercase keys "linktype" and
		// "topnumber"; nothing is checked or converted here.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method","GetFocusImageList"));
		params.add(new BasicNameValuePair("linktype", linkType));
		params.add(new BasicNameValuePair("topnumber", topNumber));
		ThreadPoolDo.getInstance().executeThread(new ImagesListThread(params, handler));
	}
	
	/**
	 * 获取报愈的请求
	 * @param brandId
	 * @param userId
	 * @param plateNumber
	 * @param VIN
	 * @param VINImage
	 * @param handler
	 */
	public void getBYRequest(String brandId, String userId, String plateNumber, String VIN, String VINImage, Handler handler){
		// This method, like the other search and order methods, uses RequestParams rather than a
		// name-value list, because that is the type postSearchConnect takes.
		RequestParams params = new RequestParams();
		params.put("Method", "BYSearchRequest");
		params.put("BrandId", brandId); //品牌编号
		params.put("userid", userId);
		params.put("PlateNumber", plateNumber);
		params.put("VIN", VIN);
		params.put("VINImage", VINImage);
		
		System.out.println("The params:" + params);
		ThreadPoolDo.getInstance().executeThread(new BYRequestThread(params, handler));
	}
	
	/**
	 * 获取报险的请求
	 * @param userId
	 * @param PlateNumber
	 * @param VIN
	 * @param VINImage
	 * @param handler
	 */
	public void getBXRequest(String userId, String PlateNumber, String VIN, String VINImage, Handler handler){
		// Same fields as getBYRequest, but with "BXSearchRequest" as the method and no BrandId
		// entry.
		RequestParams params = new RequestParams();
		params.put("Method", "BXSearchRequest");
		params.put("userid", userId);
		params.put("PlateNumber", PlateNumber);
		params.put("VIN", VIN);
		params.put("VINImage", VINImage);
		
		ThreadPoolDo.getInstance().executeThread(new BXRequestThread(params, handler));
	}
	
	/**
	 * 获取停车请求
	 * @param brandId
	 * @param userId
	 * @param plateNumber
	 * @param VIN
	 * @param VINImage
	 * @param handler
	 */
	public void getTCRequest(String brandId, String userId, String plateNumber, String VIN, String VINImage, Handler handler ){
		// Same parameter set as getBYRequest; only the method name "TCSearchRequest" differs.
		RequestParams params = new RequestParams();
		params.put("Method", "TCSearchRequest");
		params.put("BrandId", brandId);
		params.put("userid", userId);
		params.put("PlateNumber", plateNumber);
		params.put("VIN", VIN);
		params.put("VINImage", VINImage);
		
		ThreadPoolDo.getInstance().executeThread(new TCRequestThread(params, handler));
	}
	
	/**
	 * 根据VIN获取Brand
	 * @param VIN
	 * @param handler
	 */
	public void getBrandByVin(String VIN, Handler handler ){
		// The key here is lowercase "vin", while the RequestParams calls in this class use "VIN".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "GetBrandByVIN"));
		params.add(new BasicNameValuePair("vin", VIN));
		ThreadPoolDo.getInstance().executeThread(new BrandByVinThread(params, handler));
	}
	
	/**
	 * 创建订单
	 * @param orderType
	 * @param VIN
	 * @param drivingLicenceImage
	 * @param brandId
	 * @param userId
	 * @param plateNumber
	 * @param VINImage
	 * @param handler
	 */
	public void createOrder(String orderType, String VIN, String drivingLicenceImage, String brandId,
			String userId, String plateNumber, String VINImage, Handler handler){
		// Both createOrder overloads send "Method=CreateOrder" through CreateOrderThread. This one
		// sends only the vehicle, user and image fields.
		RequestParams params = new RequestParams();
		params.put("Method", "CreateOrder");
		params.put("orderType", orderType);
		params.put("BrandId", brandId);
		params.put("userid", userId);
		params.put("PlateNumber", plateNumber);
		params.put("VIN", VIN);
		params.put("VINImage", VINImage);
		params.put("drivinglicenceImage", drivingLicenceImage);
		
		ThreadPoolDo.getInstance().executeThread(new CreateOrderThread(params, handler));
	}
	
	/**
	 * 其他查询时的订单
	 */
	public void createOrder(String orderType, String VIN, String DrivingLicenceImage,
			String BrandId, String userid, String PlateNumber, String VINImage, String CarOwnerName,
			String CarOwnerIDNumber, String OperatorName, String OperatorIDNumber, Handler handler){
		// Sends the same fields as the shorter overload plus four more: the car owner's and
		// operator's names and ID numbers. The server sees the same method either way.
		RequestParams params = new RequestParams();
		params.put("Method", "CreateOrder");
		params.put("orderType", orderType);
		params.put("BrandId", BrandId);
		params.put("userid", userid);
		params.put("VIN", VIN);
		params.put("VINImage", VINImage);
		params.put("drivinglicenceImage", DrivingLicenceImage);
		params.put("PlateNumber", PlateNumber);
		params.put("CarOwnerName", CarOwnerName);
		params.put("CarOwnerIDNumber", CarOwnerIDNumber);
		params.put("OperatorName", OperatorName);
		params.put("OperatorIDNumber", OperatorIDNumber);
		
		ThreadPoolDo.getInstance().executeThread(new CreateOrderThread(params, handler));
	}
	
	/**
	 * 轮播的图片列表
	 */
	private class ImagesListThread extends Thread{

		private Handler handler;
		private List<BasicNameValuePair> params;
		
		public ImagesListThread(List<BasicNameValuePair> params,Handler handler) {
			super();
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				String json = MyHttpConnect.postHttpConnect(
						"http://www.carquery.example/service/FocusImagService.ashx?", params);
				System.out.println("The search images:" + json);
				// An empty reply ends the thread with no message sent.
				if (TextUtils.isEmpty(json)) {
					return;
				}
				JSONObject jsonObject = new JSONObject(json);
				int result = jsonObject.getInt("Result");
				// Result 1 sends the parsed list as SEARCH_IMAGES and 0 sends "Message" as
				// REQUEST_ERROR. Other values send nothing, and so does any exception caught
				// below.
				if (result == 1) {
					JSONArray array = jsonObject.getJSONArray("ReturnObj");
					List<ImageNode> nodes = parseImageList(array);
					handler.sendMessage(handler.obtainMessage(Constants.SEARCH_IMAGES, nodes));
				} else if (result == 0) {
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message);
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 解析图片列表
		 * @param array
		 * @return
		 * @throws JSONException 
		 */
		private List<ImageNode> parseImageList(JSONArray array) throws JSONException{
			// A null array gives a null list; run always passes the result of getJSONArray here.
			if (array == null) {
				return null;
			}
			List<ImageNode> nodes = new ArrayList<ImageNode>();
			for(int i=0; i<array.length(); i++){
				ImageNode node = new ImageNode();
				JSONObject jsonObject = array.getJSONObject(i);
				// getString throws on a missing key, so one incomplete item aborts the whole list.
				// run's catch then drops the response without notifying the handler.
				node.setImgUrl(jsonObject.getString("ImgUrl"));
				node.setContent(jsonObject.getString("Content"));
				node.setInfoId(jsonObject.getString("InfoId"));
				nodes.add(node);
			}
			return nodes;
		}
		
	}
	
	/**
	 * 报愈请求
	 */
	private class BYRequestThread extends Thread{
		
		private RequestParams params;
		private Handler handler;
		
		public BYRequestThread(RequestParams params, Handler handler) {
			super();
			this.params = params;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			// Parsing and handler messages for this request happen inside postSearchConnect; this
			// thread only supplies the URL.
			MyHttpConnect.postSearchConnect("http://www.carquery.example/service/v2/SearchService.ashx?", params, handler);
		}
		
	}
	
	/**
	 * 报险请求
	 */
	private class BXRequestThread extends Thread{
		
		private RequestParams params;
		private Handler handler;
		
		public BXRequestThread(RequestParams params, Handler handler) {
			super();
			this.params = params;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			// Uses the same endpoint as the BY and TC requests; the "Method" value in params is
			// what tells them apart.
			MyHttpConnect.postSearchConnect("http://www.carquery.example/service/v2/SearchService.ashx?", params, handler);
		}
		
	}
	
	/**
	 * 停车请求
	 */
	private class TCRequestThread extends Thread{
		
		private RequestParams params;
		private Handler handler;
		
		public TCRequestThread(RequestParams params, Handler handler) {
			super();
			this.params = params;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();
			// Same call as the BY and BX threads; only the params built by getTCRequest differ.
			MyHttpConnect.postSearchConnect("http://www.carquery.example/service/v2/SearchService.ashx?", params, handler);
		}
		
	}
	
	/**
	 * 根据VIN查询品牌
	 */
	private class BrandByVinThread extends Thread{
		
		private Handler handler;
		private List<BasicNameValuePair> params;
		
		public BrandByVinThread(List<BasicNameValuePair> params, Handler handler ) {
			super();
			this.handler = handler;
			this.params = params;
		}
		
		@Override
		public void run() {
			super.run();
			try{
				String json = MyHttpConnect.postHttpConnect("http://www.carquery.example/service/BrandService.ashx", params);
				System.out.println("The search brand by vin:" + json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				JSONObject jsonObject = new JSONObject(json);
				int result = jsonObject.getInt("Result");
				if(result == 1){
					JSONArray array = jsonObject.getJSONArray("ReturnObj");
					BrandNode node = null;
					// Only the first element of "ReturnObj" is parsed. For example, a reply
					// listing two brands sends only the one at index 0. An empty array still sends
					// SEARCH_BRAND_VIN, with a null node, so the receiver must accept null.
					if(array != null && array.length() != 0){
						node = parseNode(array.getJSONObject(0));
					}
					handler.sendMessage(handler.obtainMessage(Constants.SEARCH_BRAND_VIN, node));
				}else if(result == 0){
					String message = jsonObject.getString("Message");
					System.out.println("The message:" + message );
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Every field is read with a strict org.json getter. A missing key or a wrong type, such
		 * as a non-integer "Status", throws JSONException out to run's catch, and no message is
		 * sent.
		 */
		private BrandNode parseNode(JSONObject object) throws JSONException{
			if(object == null){
				return null;
			}
			BrandNode node = new BrandNode();
			node.setBrandId(object.getString("BrandId"));
			node.setBrandName(object.getString("BrandName"));
			node.setLogo(object.getString("LOGO"));
			node.setQueryCost(object.getString("QueryCost"));
			node.setNeedPlateNumber(object.getInt("NeedPlateNumber"));
			node.setSearchStartTime(object.getString("SearchStartTime"));
			node.setSearchEndTime(object.getString("SearchEndTime"));
			node.setStatus(object.getInt("Status"));
			node.setCommonlyUsed(object.getBoolean("IsCommonlyUsed"));
			node.setSequenceNumber(object.getString("SequenceNumber"));
			node.setCreateUser(object.getString("CreateUser"));
			node.setCreateTime(object.getString("CreateTime"));
			node.setUpdateUser(object.getString("UpdateUser"));
			node.setUpdateTime(object.getString("UpdateTime"));
			node.setActiveFlg(object.getBoolean("ActiveFlg"));
			return node;
		}
		
	}
	
	/**
	 * 创建订单
	 */
	private class CreateOrderThread extends Thread{
		
		private Handler handler;
		private RequestParams params;
		
		public CreateOrderThread(RequestParams params, Handler handler) {
			super();
			this.handler = handler;
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			// Orders go over https to the same path the other search threads reach over http.
			String url = "https://www.carquery.example/service/v2/SearchService.ashx";
			MyHttpConnect.postSearchConnect(url, params, handler);
		}
		
	}
}
