/*
 * Fetches the payment configuration on a pooled worker thread and copies the returned fields into
 * static fields of Keys, which payment code reads later. Keys keeps its earlier values until a
 * successful reply overwrites them.
 */
package com.pelvoria.chekuang.request;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.alipay_new.Keys;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AliPayInfoRequest {
  
  public AliPayInfoRequest(){
    
  }
  
  /**
   * 获取支付宝配置信息
   * @param handler
   */
  public void getAliPayInfo(Handler handler){
    // The list is empty because the method name is already in the query string of the path.
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    //发送线程请求
    ThreadPoolDo.getInstance().executeThread(new AliPayInfoThread(params, handler));
  }
  
  /**
   * 支付宝配置请求线程
   */
  private class AliPayInfoThread extends Thread {
    private Handler handler;
    private List<BasicNameValuePair> params;
    
    public AliPayInfoThread(List<BasicNameValuePair> params, Handler handler){
      this.handler = handler;
      this.params = params;
    }
    
    @Override
    public void run() {
      super.run();
      try {
        String path = "https://www.vehicle-portal.example/service/v2/commonservice.ashx?Method=GetAlipayConfig";
        String result = MyHttpConnect.getHttpConnect(path, params);
        // 结果含私钥，不输出内容
        System.out.println("The qlipay info result received");
        // An empty body leaves Keys untouched.
        if(TextUtils.isEmpty(result)){
          return;
        }
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("Result");
        // Keys stays as it was on any Result other than 1, and also when a missing key makes
        // getInt or getJSONObject throw, because the exception is caught and dropped.
        if(code == 1){
          //成功
          JSONObject object = jsonObject.getJSONObject("ReturnObj");
          // These assignments are global: every later reader of Keys sees the values from the most
          // recent successful reply.
          Keys.APPID = ParseJson.parseString(object, "appId");
          Keys.RSA_PRIVATE = ParseJson.parseString(object, "privateKey");
          Keys.Subject = ParseJson.parseString(object, "subject");
          Keys.Body = ParseJson.parseString(object, "body");
          Keys.NOTIFY_URL = ParseJson.parseString(object, "notifyUrl");
        }
        
      } catch (Exception e) {
      }
    }
  }
}
