/*
 * Creates a recharge on the server and passes the server's ReturnObj back to the caller.
 * getRecharge packs the user, amount, credited amount, coupon, payment type and remarks as form
 * pairs and queues a RechargeThread on ThreadPoolDo. The worker posts them; on Result 1 it sends
 * message 500 with ReturnObj as its obj, and on 0 it sends REQUEST_ERROR with the server's
 * Message. An empty reply or any other Result sends nothing, and any exception sends HTTP_ERROR.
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

public class RechargeRequest
{

	public RechargeRequest()
	{
	}

	/**
	 * Every value is passed as a string, so the caller must format the amounts before calling.
	 */
	public void getRecharge(String userid, String amount, String arrivalamount, String couponid, String paymenttype, String remarks, Handler handler)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "NewRecharge"));
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("arrivalamount", arrivalamount));
		params.add(new BasicNameValuePair("couponid", couponid));
		params.add(new BasicNameValuePair("paymenttype", paymenttype));
		params.add(new BasicNameValuePair("remarks", remarks));
		ThreadPoolDo.getInstance().executeThread(new RechargeThread(params, handler));
	}

	private class RechargeThread extends Thread
	{

		private List<BasicNameValuePair> params;
		private Handler handler;

		public RechargeThread(List<BasicNameValuePair> params, Handler handler)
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
				String json = MyHttpConnect.postHttpConnect("http://www.service-host.example/service/RechargeService.ashx?", params);
				System.out.println("The recharge:" + json);
				if (TextUtils.isEmpty(json))
				{
					return;
				}
				JSONObject object = new JSONObject(json);
				int result = object.getInt("Result");
				if (result == 1)
				{
					// org.json getString converts a non-string value to its text, so if ReturnObj
					// is a JSON object the handler still receives a String; a missing key throws
					// and ends in HTTP_ERROR.
					String returnobj = object.getString("ReturnObj");
					handler.sendMessage(handler.obtainMessage(500, returnobj));
				}
				else if (result == 0)
				{
					String message = object.getString("Message");
					System.out.println("The message:" + message);
					handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
				}

			}
			catch (Exception e)
			{
				// The error is posted only when a handler was supplied.
				if (handler != null)
				{
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}

		}
	}
}
