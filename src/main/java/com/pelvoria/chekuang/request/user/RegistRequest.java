/*
 * Covers registration by phone in three server calls: sending an SMS code, checking that code, and
 * creating the account. Each public method builds form pairs naming a server Method and queues a
 * worker on ThreadPoolDo, and each worker parses the JSON reply and reports to the caller's
 * Handler. VerifyCodeThread forwards the raw Result and Message together under VERIFYCODE_MSG and
 * leaves the caller to decide what they mean. CheckVerifyCodeThread and RegistThread each send
 * their own success constant on Result 1 and REQUEST_ERROR with the Message on 0. The expected
 * order is send, check, then register with the same code, but nothing here enforces it.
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

public class RegistRequest
{

    public RegistRequest()
    {

    }

    /**
     * The reply is not judged here; the handler reads element 0 of the array to tell success from
     * failure.
     */
    public void verifyCodeRequest(String phoneNumber, Handler handler)
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Method", "SendVerifySMSForRegister"));
        params.add(new BasicNameValuePair("phonenumber", phoneNumber));
        ThreadPoolDo.getInstance().executeThread(new VerifyCodeThread(params, handler));
    }

    /**
     * A successful check sends REGIST_VERIFYCODE_CHECK_SUCCESS with no payload.
     */
    public void checkVerifyCodeRequest(String phoneNumber, String verifyCode, Handler handler)
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Method", "CheckVerifyCodeForRegister"));
        params.add(new BasicNameValuePair("phonenumber", phoneNumber));
        params.add(new BasicNameValuePair("vcode", verifyCode));
        ThreadPoolDo.getInstance().executeThread(new CheckVerifyCodeThread(params, handler));
    }

    /**
     * The verified code has to be sent again here, and referercode is passed exactly as given.
     */
    public void registRequest(String phoneNumber, String password, String vcode, String referercode, Handler handler)
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Method", "RegisterNewUser"));
        params.add(new BasicNameValuePair("phonenumber", phoneNumber));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("vcode", vcode));
        params.add(new BasicNameValuePair("referercode", referercode));

        ThreadPoolDo.getInstance().executeThread(new RegistThread(params, handler));
    }

    private class RegistThread extends Thread
    {

        private List<BasicNameValuePair> params;
        private Handler handler;

        public RegistThread(List<BasicNameValuePair> params, Handler handler)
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
                // Message is read before the branch, so a reply that has Result 1 but no Message
                // throws, and no success message is sent.
                String message = object.getString("Message");

                // Result values other than 1 or 0 send nothing to the handler.
                if (result == 1)
                {
                    if (handler != null)
                        handler.sendEmptyMessage(Constants.REGIST_SUCCESS);
                }
                else if (result == 0)
                {
                    System.out.println("The message:" + message);
                    handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
                }

                System.out.println("The message:" + message);
            }
            catch (Exception e)
            {
                // This worker only prints exceptions; unlike the other workers it sends no
                // HTTP_ERROR, so a failed registration call gives the caller no message.
                e.printStackTrace();
            }

        }
    }

    private class CheckVerifyCodeThread extends Thread
    {

        private List<BasicNameValuePair> params;
        private Handler handler;

        public CheckVerifyCodeThread(List<BasicNameValuePair> params, Handler handler)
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
                String json = MyHttpConnect.getHttpConnect("https://www.service-host.example/Service/UserService.ashx", params);
                System.out.println("The regist sms:" + json);

                if (TextUtils.isEmpty(json))
                {
                    return;
                }

                JSONObject object = new JSONObject(json);
                int result = object.getInt("Result");
                // As in RegistThread, a missing Message throws even when Result is 1, and this
                // worker turns that into HTTP_ERROR.
                String message = object.getString("Message");

                if (result == 1)
                {
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(Constants.REGIST_VERIFYCODE_CHECK_SUCCESS);
                    }
                }
                else if (result == 0)
                {
                    System.out.println("The message:" + message);
                    handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
                }

                System.out.println("The message:" + message);

            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (handler != null)
                    handler.sendEmptyMessage(Constants.HTTP_ERROR);
            }

        }
    }

    private class VerifyCodeThread extends Thread
    {

        private List<BasicNameValuePair> params;
        private Handler handler;

        public VerifyCodeThread(List<BasicNameValuePair> params, Handler handler)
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
                // This request is posted, while the code check uses a GET.
                String json = MyHttpConnect.postHttpConnect("http://www.service-host.example/Service/UserService.ashx", params);
                System.out.println("The regist sms:" + json);
                if (TextUtils.isEmpty(json))
                {
                    return;
                }
                JSONObject object = new JSONObject(json);
                String message = object.getString("Message");
                System.out.println("The message:" + message);
                // getString converts a numeric Result to text, so a reply of
                // {"Result":1,"Message":"ok"} yields the array {"1","ok"}.
                String resultMessage[] = new String[2];
                resultMessage[0] = object.getString("Result");
                resultMessage[1] = message;
                handler.sendMessage(handler.obtainMessage(Constants.VERIFYCODE_MSG, resultMessage));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (handler != null)
                    handler.sendEmptyMessage(Constants.HTTP_ERROR);
            }

        }
    }

}
