package com.pelvoria.chekuang.request.user;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.data.UserInfo;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.util.ParseJson;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest
{

    public UserInfoRequest()
    {
    }

    public void userInfoRequest(String phoneNumber, Handler handle)
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Method", "GetUserInfo"));
        params.add(new BasicNameValuePair("phonenumber", phoneNumber));
        ThreadPoolDo.getInstance().executeThread(new UserInfoThread(params, handle));
    }

    private class UserInfoThread extends Thread
    {

        private List<BasicNameValuePair> params;
        private Handler handler;

        public UserInfoThread(List<BasicNameValuePair> params, Handler handler)
        {
            this.handler = handler;
            this.params = params;
        }

        @Override
        public void run()
        {
            super.run();
            try
            {
                String json = MyHttpConnect.getHttpConnect("http://www.service-host.example/Service/UserService.ashx", params);
                System.out.println("The regist sms:" + json);
                if (TextUtils.isEmpty(json))
                {
                    return;
                }
                JSONObject object = new JSONObject(json);
                int result = object.getInt("Result");
                if (result == 1)
                {
                    JSONObject obj = object.getJSONObject("ReturnObj");
                    parseInfo(obj);
                    if (handler != null)
                        handler.sendEmptyMessage(Constants.USERINFO_UPDATE_SUCCESS);
                }
                else if (result == 0)
                {
                    String message = object.getString("Message");
                    System.out.println("The message:" + message);
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (handler != null)
                    handler.sendEmptyMessage(Constants.HTTP_ERROR);
            }

        }

        private void parseInfo(JSONObject obj)
            throws JSONException
        {
            UserInfo.getInstance().getUserNode().setUserId(ParseJson.parseString(obj, "UserId"));
            UserInfo.getInstance().getUserNode().setMobilePhone(ParseJson.parseString(obj, "MobilePhone"));
            UserInfo.getInstance().getUserNode().setMobilePhoneLocation(ParseJson.parseString(obj, "MobilePhoneLocation"));
            UserInfo.getInstance().getUserNode().setOrdinaryBalance(ParseJson.parseDouble(obj, "OrdinaryBalance"));
            UserInfo.getInstance().getUserNode().setPresentBalance(ParseJson.parseDouble(obj, "PresentBalance"));
            UserInfo.getInstance().getUserNode().setFreezingAmount(ParseJson.parseString(obj, "FreezingAmount"));
            UserInfo.getInstance().getUserNode().setCreateTime(ParseJson.parseString(obj, "CreateTime"));
            UserInfo.getInstance().getUserNode().setbYSearchCount(ParseJson.parseInt(obj, "BYSearchCount"));
            UserInfo.getInstance().getUserNode().setbXSearchCount(ParseJson.parseInt(obj, "BXSearchCount"));
            UserInfo.getInstance().getUserNode().setDeviceType(ParseJson.parseInt(obj, "DeviceType"));
            UserInfo.getInstance().getUserNode().setRegistrationId(ParseJson.parseString(obj, "RegistrationId"));
            UserInfo.getInstance().callUpdatePrice();
        }
    }
}
