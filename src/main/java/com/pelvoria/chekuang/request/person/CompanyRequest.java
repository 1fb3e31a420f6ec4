/*
 * Submits a company license record to the identity service. addCompanyCertificate packs the fields
 * into an ordered map with AuthType 2 and gives AddCompanyThread to the shared thread pool. The
 * thread posts the map with postConnect and reports back through the handler. It sends ADD_SUCCESS
 * when Result is 1. When Result is 0 it sends REQUEST_ERROR with the server's Message and also
 * shows that message as a long toast.
 */
package com.pelvoria.chekuang.request.person;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.util.ThreadPoolDo;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompanyRequest {
  
  public CompanyRequest(){
    
  }
  
  /**
   * 新增企业执照信息
   * @param userId
   * @param companyName
   * @param licenseNumber
   * @param licenseCopy
   * @param handler
   */
  public void addCompanyCertificate(String userId, String companyName, String licenseNumber, String licenseCopy, 
      Handler handler){
    LogUtils.i("The userId:" + userId + " companyName:" + companyName + " licenseNumber:" + licenseNumber);
    // LinkedHashMap returns the fields in the order they are put below when iterated.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("Method", "CreateID");
    params.put("UserId", userId);
    // AuthType 2 marks a company record; the personal variant in PersonRequest sends 1 to the same
    // CreateID endpoint.
    params.put("AuthType", 2);
    params.put("CompanyName", companyName);
    params.put("LicenseNumber", licenseNumber);
    params.put("LicenseCopy", licenseCopy);
    //发送线程请求
    ThreadPoolDo.getInstance().executeThread(new AddCompanyThread(params, handler));
  }
  
  /**
   * 新增执照请求线程
   */
  private class AddCompanyThread extends Thread {
    private Handler handler;
    private Map<String, Object> params;
    
    public AddCompanyThread(Map<String, Object> params, Handler handler){
      this.handler = handler;
      this.params = params;
    }
    
    @Override
    public void run() {
      super.run();
      try {
        String path = "https://www.vehicle-portal.example/Service/V3/UserIDService.ashx?Method=CreateID";
        String result = MyHttpConnect.postConnect(path, params);
        System.out.println("The search person Certificate:" + result);
        if(TextUtils.isEmpty(result)){
          // An empty response ends the run without any message to the handler.
          return;
        }
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("Result");
        // Result values other than 1 and 0 produce no message and no toast.
        if(code == 1){
          //成功
          if (handler!=null) {
            handler.sendEmptyMessage(Constants.ADD_SUCCESS);
          }
        }else if(code == 0){
          String message = jsonObject.getString("Message");
          System.out.println("The message:" + message);
          ToastUtils.showLong(message);
          handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
