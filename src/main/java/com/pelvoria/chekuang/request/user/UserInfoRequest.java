/*
 * Fetches a user's profile by phone number, copies it into the shared UserInfo singleton's user
 * node, and then tells the caller's Handler the data is ready. userInfoRequest queues a
 * UserInfoThread that fetches the GetUserInfo method with a GET. On Result 1, parseInfo writes
 * each field of ReturnObj into the node and calls callUpdatePrice, and only after that is
 * USERINFO_UPDATE_SUCCESS sent. A Result of 0 sends REQUEST_ERROR with the server's Message, and
 * any exception, including one raised while parsing, sends HTTP_ERROR.
 */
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

    /**
     * The phone number is the only key sent; the result is stored in UserInfo rather than handed
     * to the handler.
     */
    public void userInfoRequest(String phoneNumber, Handler handler)
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Method", "GetUserInfo"));
        params.add(new BasicNameValuePair("phonenumber", phoneNumber));
        ThreadPoolDo.getInstance().executeThread(new UserInfoThread(params, handler));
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
                    // getJSONObject throws if ReturnObj is missing or is not an object, which
                    // skips the update and ends in HTTP_ERROR.
                    JSONObject returnObj = object.getJSONObject("ReturnObj");
                    parseInfo(returnObj);
                    // The message is sent after parseInfo returns, so the node already holds the
                    // new values when the handler reads it.
                    if (handler != null)
                        handler.sendEmptyMessage(Constants.USERINFO_UPDATE_SUCCESS);
                }
                else if (result == 0)
                {
                    // Only a Result of 0 reads Message; any other non-1 value ends silently.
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

        /**
         * The field types follow the reply: the two balances are read as doubles, the search
         * counts and device type as ints, and FreezingAmount and CreateTime stay strings.
         */
        private void parseInfo(JSONObject returnObj)
            throws JSONException
        {
            // Fields are set one by one in this order, so if a parse helper throws partway
            // through, the earlier fields keep their new values and the later ones keep their old
            // values.
            UserInfo.getInstance().getUserNode().setUserId(ParseJson.parseString(returnObj, "UserId"));
            UserInfo.getInstance().getUserNode().setMobilePhone(ParseJson.parseString(returnObj, "MobilePhone"));
            UserInfo.getInstance().getUserNode().setMobilePhoneLocation(ParseJson.parseString(returnObj, "MobilePhoneLocation"));
            UserInfo.getInstance().getUserNode().setOrdinaryBalance(ParseJson.parseDouble(returnObj, "OrdinaryBalance"));
            UserInfo.getInstance().getUserNode().setPresentBalance(ParseJson.parseDouble(returnObj, "PresentBalance"));
            UserInfo.getInstance().getUserNode().setFreezingAmount(ParseJson.parseString(returnObj, "FreezingAmount"));
            UserInfo.getInstance().getUserNode().setCreateTime(ParseJson.parseString(returnObj, "CreateTime"));
            UserInfo.getInstance().getUserNode().setbYSearchCount(ParseJson.parseInt(returnObj, "BYSearchCount"));
            UserInfo.getInstance().getUserNode().setbXSearchCount(ParseJson.parseInt(returnObj, "BXSearchCount"));
            UserInfo.getInstance().getUserNode().setDeviceType(ParseJson.parseInt(returnObj, "DeviceType"));
            UserInfo.getInstance().getUserNode().setRegistrationId(ParseJson.parseString(returnObj, "RegistrationId"));
            // Runs only after every field has been set, and before the success message is sent.
            UserInfo.getInstance().callUpdatePrice();
        }
    }
}
