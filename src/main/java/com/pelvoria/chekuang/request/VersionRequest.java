/*
 * Asks the upgrade service for the newest package on a pooled worker thread. getVersionCode builds
 * the form parameters, and VersionThread posts them. When Result is 1 it parses a VersionNode and
 * sends it to the handler as VERSION_SUCCESS. Every other outcome sends nothing.
 */
package com.pelvoria.chekuang.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;
import com.pelvoria.chekuang.version.VersionNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VersionRequest {
  
  public VersionRequest(){
    
  }
  
  /**
   * 获取最新版本号
   * @param userId
   * @param version
   * @param handler
   */
  public void getVersionCode(String userId, int version, Handler handler){
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("Method", "GetUpgradePackage"));
    // The int version is sent as text, so 12 becomes "12"; terminal is fixed at "1".
    params.add(new BasicNameValuePair("version", String.valueOf(version)));
    params.add(new BasicNameValuePair("terminal", "1"));
    params.add(new BasicNameValuePair("userId", userId));
    //发送线程请求
    ThreadPoolDo.getInstance().executeThread(new VersionThread(params, handler));
  }
  
  /**
   * 版本请求线程
   */
  private class VersionThread extends Thread {
    private Handler handler;
    private List<BasicNameValuePair> params;
    
    public VersionThread(List<BasicNameValuePair> params, Handler handler){
      this.handler = handler;
      this.params = params;
    }
    
    @Override
    public void run() {
      super.run();
      try {
        String path = "https://www.vehicle-portal.example/Service/UpgradeService.ashx";
        String result = MyHttpConnect.getHttpConnect(path, params);
        System.out.println("The version result:" + result);
        if(TextUtils.isEmpty(result)){
          return;
        }
        JSONObject jsonObject = new JSONObject(result);
        // getInt throws if Result is missing or not numeric, and the empty catch then ends the run
        // without a message.
        int code = jsonObject.getInt("Result");
        if(code == 1){
          //成功
          JSONObject object = jsonObject.getJSONObject("ReturnObj");
          VersionNode node = new VersionNode();
          // Fields are read with the ParseJson helpers rather than Gson, so the key names Version,
          // Message, PackageUrl and IsForceUpgrade form the contract with the server.
          node.setVersion(ParseJson.parseInt(object, "Version"));
          node.setMessage(ParseJson.parseString(object, "Message"));
          node.setPackageUrl(ParseJson.parseString(object, "PackageUrl"));
          node.setForceUpgrade(ParseJson.parseBoolean(object, "IsForceUpgrade"));
          // obtainMessage takes a pooled Message that carries the node as obj; the handler's own
          // thread receives it, not this worker.
          Message msg = handler.obtainMessage(Constants.VERSION_SUCCESS, node);
          handler.sendMessage(msg);
        }
        
      } catch (Exception e) {
      }
    }
  }
}
