/*
 * Client for the identity-certificate service that lists, deletes and adds personal records and
 * runs OCR on a vehicle license photo. Each public method builds its form parameters and hands a
 * matching Thread subclass to ThreadPoolDo, which runs it off the caller's thread. The thread
 * posts the parameters, checks the Result field and reports to the caller's Handler. Result 1
 * means success, and Result 0 carries a server Message that most threads forward as REQUEST_ERROR.
 * Any other value, an empty body or an exception produces no message, so callers can't count on a
 * reply.
 */
package com.pelvoria.chekuang.request.person;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.node.PersonNode;
import com.pelvoria.chekuang.node.VinNode;
import com.pelvoria.chekuang.util.ThreadPoolDo;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PersonRequest {
  
  public PersonRequest(){
    
  }
  
  /**
   * 获取个人执照信息列表
   * @param userId
   * @param page
   * @param pageSize
   * @param handler
   */
  public void getPersonCertificatesList(String userId, int page, int pageSize, 
      Handler handler){
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("Method", "GetIDsWithPager"));
    params.add(new BasicNameValuePair("UserId", userId));
    // page and limit are sent as decimal text, so page 2 with pageSize 20 sends "2" and "20".
    params.add(new BasicNameValuePair("page", "" + page));
    params.add(new BasicNameValuePair("limit", "" + pageSize));
    //发送线程请求
    ThreadPoolDo.getInstance().executeThread(new PersonsListThread(params, handler));
  }
  
  /**
   * 删除个人执照信息
   * @param iD 给到的执照ID
   * @param handler
   */
  public void deletePersonCertificate(String userId, String iD, Handler handler){
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("Method", "DeleteID"));
    params.add(new BasicNameValuePair("UserId", userId));
    params.add(new BasicNameValuePair("id", iD));
    //发送线程请求
    ThreadPoolDo.getInstance().executeThread(new DeletePersonThread(params, handler));
  }
  
  /**
   * 新增个人执照信息
   * @param userId
   * @param iDNumber
   * @param realName
   * @param iDCardFront
   * @param iDCardReverse
   * @param handler
   */
  public void addPersonCertificate(String userId, String iDNumber, String realName, 
      String iDCardFront, String iDCardReverse, 
      Handler handler){
    LogUtils.i("The userId:" + userId + " iDNumber:" + iDNumber + " realName:" + realName);
    // This is an ordered Object map rather than name-value pairs because the add call goes through
    // postConnect, which takes a Map; the int AuthType stays an Integer.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("Method", "CreateID");
    params.put("UserId", userId);
    // AuthType 1 marks a personal record; CompanyRequest sends 2 with company fields to the same
    // CreateID endpoint.
    params.put("AuthType", 1);
    params.put("IDNumber", iDNumber);
    params.put("RealName", realName);
    params.put("IDCardFront", iDCardFront);
    params.put("IDCardReverse", iDCardReverse);
    //发送线程请求
    ThreadPoolDo.getInstance().executeThread(new AddPersonThread(params, handler));
  }
  
  /**
   * 获取VIN码图片OCR信息
   * @param licenseFrontBase64
   * @param handler
   */
  public void vinPicOCR(String licenseFrontBase64, Handler handler){
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("Method", "VehicleLicenseOCR"));
    // The whole image is sent as one Base64 form value, so a large photo gives a large request
    // body.
    params.add(new BasicNameValuePair("LicenseFrontBase64", licenseFrontBase64));
    //发送线程请求
    ThreadPoolDo.getInstance().executeThread(new VinPicOCRThread(params, handler));
  }
  
  /**
   * 获取VIN码图片OCR信息
   */
  private class VinPicOCRThread extends Thread {
    private Handler handler;
    private List<BasicNameValuePair> params;
    
    public VinPicOCRThread(List<BasicNameValuePair> params, Handler handler){
      this.handler = handler;
      this.params = params;
    }
    
    @Override
    public void run() {
      super.run();
      try {
        // Method is not in this query string; it is sent as the first form parameter.
        String path = "https://www.vehicle-portal.example/service/v2/commonservice.ashx?";
        String result = MyHttpConnect.postHttpConnect(path, params);
        // The full response, including the recognized plate and owner, is printed to standard
        // output.
        System.out.println("The search vin result:" + result);
        if(TextUtils.isEmpty(result)){
          return;
        }
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("Result");
        if(code == 1){
          //成功
          String json = jsonObject.getString("ReturnObj");
          //解析Json返回实体
          VinNode node = new Gson().fromJson(json, VinNode.class);
          if (handler!=null) {
            handler.sendMessage(handler.obtainMessage(Constants.OCR_VIN_SUCCESS, node));
          }
        }else if(code == 0){
          String message = jsonObject.getString("Message");
          System.out.println("The message:" + message);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * 删除个人执照请求线程
   */
  private class DeletePersonThread extends Thread {
    private Handler handler;
    private List<BasicNameValuePair> params;
    
    public DeletePersonThread(List<BasicNameValuePair> params, Handler handler){
      this.handler = handler;
      this.params = params;
    }
    
    @Override
    public void run() {
      super.run();
      try {
        // Delete posts to the V2 path, while the list and add calls use V3.
        String path = "https://www.vehicle-portal.example/Service/V2/UserIDService.ashx";
        String result = MyHttpConnect.postHttpConnect(path, params);
        System.out.println("The search person Certificate:" + result);
        if(TextUtils.isEmpty(result)){
          return;
        }
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("Result");
        // Success sends only the DELETE_SUCCESS code with no data, so any refresh of the list is
        // up to the caller.
        if(code == 1){
          //成功
          if (handler!=null) {
            handler.sendEmptyMessage(Constants.DELETE_SUCCESS);
          }
        }else if(code == 0){
          String message = jsonObject.getString("Message");
          System.out.println("The message:" + message);
          handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * 新增个人执照请求线程
   */
  private class AddPersonThread extends Thread {
    private Handler handler;
    private Map<String, Object> params;
    
    public AddPersonThread(Map<String, Object> params, Handler handler){
      this.handler = handler;
      this.params = params;
    }
    
    @Override
    public void run() {
      super.run();
      try {
        String path = "https://www.vehicle-portal.example/Service/V3/UserIDService.ashx?Method=CreateID";
        // Add goes through postConnect with the Map, and Method appears both in the query string
        // and as the first map entry.
        String result = MyHttpConnect.postConnect(path, params);
        System.out.println("The search person Certificate:" + result);
        if(TextUtils.isEmpty(result)){
          return;
        }
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("Result");
        if(code == 1){
          //成功
          if (handler!=null) {
            handler.sendEmptyMessage(Constants.ADD_SUCCESS);
          }
        }else if(code == 0){
          String message = jsonObject.getString("Message");
          System.out.println("The message:" + message);
          // The server message is shown as a long toast and is also sent to the handler as
          // REQUEST_ERROR.
          ToastUtils.showLong(message);
          handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * 个人执照列表请求线程
   */
  private class PersonsListThread extends Thread {
    private Handler handler;
    private List<BasicNameValuePair> params;
    
    public PersonsListThread(List<BasicNameValuePair> params, Handler handler){
      this.handler = handler;
      this.params = params;
    }
    
    @Override
    public void run() {
      super.run();
      try {
        String path = "https://www.vehicle-portal.example/Service/V3/UserIDService.ashx";
        // Like delete and OCR, the list call sends name-value pairs through postHttpConnect.
        String result = MyHttpConnect.postHttpConnect(path, params);
        System.out.println("The search images:" + result);
        if(TextUtils.isEmpty(result)){
          return;
        }
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("Result");
        if(code == 1){
          //成功
          JSONObject object = jsonObject.getJSONObject("ReturnObj");
          // Items is read with getString, which returns the array's JSON text, and Gson then
          // parses it again; if Items is absent, getString throws and the catch drops the reply.
          String json = object.getString("Items");
          // The anonymous TypeToken subclass keeps the List<PersonNode> element type, which
          // erasure would otherwise lose.
          List<PersonNode> nodeList = new Gson().fromJson(json, new TypeToken<List<PersonNode>>() {}.getType());
          // The list is sent under the literal code 501 rather than a Constants value, so the
          // receiving handler must match that number.
          Message msg = handler.obtainMessage(501, nodeList);
          handler.sendMessage(msg);
        }else if(code == 0){
          String message = jsonObject.getString("Message");
          System.out.println("The message:" + message);
          handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
