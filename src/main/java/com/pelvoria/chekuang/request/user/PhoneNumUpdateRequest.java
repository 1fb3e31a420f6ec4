/*
 * Drives a phone-number change in two server calls, each run on a pooled worker that reports back
 * through the caller's Handler. getVerifyCode asks the server to send a code to a number, and
 * update sends the old number, password, new number and that code. VerifyCodeThread uses a GET and
 * reports only failures: REQUEST_ERROR with the server's Message, or HTTP_ERROR on an exception.
 * ChangePhoneThread uses a POST and sends PHONE_UPDATE_SUCCESS on Result 1 or REQUEST_ERROR with
 * the Message on any other Result. A code is therefore needed from getVerifyCode before update is
 * called, since update only passes vcode through.
 */
package com.pelvoria.chekuang.request.user;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.pelvoria.chekuang.http.MyHttpConnect;
import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PhoneNumUpdateRequest 
{
	
	public PhoneNumUpdateRequest()
	{
		
	}

	//获取验证码
	public void getVerifyCode(String phoneNumber,Handler handler)
	{
		// Only the method name and the number are sent; a successful send produces no handler
		// message, so the absence of an error is the only sign of success.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "SendVerifySMSForChangePhone"));
		params.add(new BasicNameValuePair("phonenumber", phoneNumber));
		ThreadPoolDo.getInstance().executeThread(new VerifyCodeThread(params, handler));
	}

	/**
	 * The argument order differs from the order sent: password comes first here, but the old
	 * number goes out first, under phonenumber.
	 */
	public void update(String password,String oldnumber,String newphonenumber,String vcode ,Handler handler)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "ChangePhone"));
		// The current number uses the same phonenumber key that the verify-code call uses, while
		// the new number has its own key.
		params.add(new BasicNameValuePair("phonenumber", oldnumber));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("newphonenumber", newphonenumber));
		params.add(new BasicNameValuePair("vcode", vcode));

		ThreadPoolDo.getInstance().executeThread(new ChangePhoneThread(params, handler));
	}
	
	 private class ChangePhoneThread extends Thread
	    {

	        private List<BasicNameValuePair> params;
	        private Handler handler;

	        public ChangePhoneThread(List<BasicNameValuePair> params, Handler handler)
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
	                String json = MyHttpConnect.postHttpConnect("https://www.service-host.example/Service/UserService.ashx", params);
	                System.out.println("The regist sms:" + json);

	                if (TextUtils.isEmpty(json))
	                {
	                    return;
	                }

	                JSONObject object = new JSONObject(json);
	                int result = object.getInt("Result");

	                // Every Result other than 1 counts as a failure here, unlike the other request
	                // classes in this package, which react only to 0.
	                if (result == 1)
	                {
	                    if (handler != null)
	                        handler.sendEmptyMessage(Constants.PHONE_UPDATE_SUCCESS);
	                }
	                else
	                {
	                    // getString throws if Message is missing; the catch then turns this into
	                    // HTTP_ERROR.
	                    String message = object.getString("Message");

	                    System.out.println("The message:" + message);
	                    handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
	                }

	            }
	            catch (Exception e)
	            {
	                // Exceptions in this worker are not printed; the only trace is the HTTP_ERROR
	                // message.
	                if (handler != null)
	                    handler.sendEmptyMessage(Constants.HTTP_ERROR);
	            }

	        }
	    }
	private class VerifyCodeThread extends Thread
    {
    	
    	private List<BasicNameValuePair> params;
        private Handler handler;
        
        public VerifyCodeThread(List<BasicNameValuePair> params,Handler handler)
        {
            this.handler = handler;
            this.params = params;
        }

        @Override
        public void run()
        {
            super.run();
            try {
                String json = MyHttpConnect.getHttpConnect("http://www.service-host.example/Service/UserService.ashx", params);
                System.out.println("The regist sms:" + json);
                
                if(TextUtils.isEmpty(json))
                {
                	return;
                }
                
                JSONObject object = new JSONObject(json);
                int result = object.getInt("Result");
                
                // A Result of 1 sends nothing to the handler.
                if(result != 1)
                {
                	String message = object.getString("Message");
                    System.out.println("The message:" + message);
                	handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
                }
               
                
            } catch (Exception e)
            {
                e.printStackTrace();
                if (handler != null)
                    handler.sendEmptyMessage(Constants.HTTP_ERROR);
            }
          
        }
    }

	
}
