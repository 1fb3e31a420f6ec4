/*
 * Sends a user's feedback text to the server on a pooled worker and reports the outcome to the
 * caller's Handler. submitOpinion packs the method name, the feedback and the user id as form
 * pairs and queues a SubmitOpinionThread on ThreadPoolDo. The worker posts them and reads Result
 * from the JSON reply: 1 sends message 501, and 0 sends REQUEST_ERROR carrying the server's
 * Message. Any exception thrown while posting or parsing sends HTTP_ERROR.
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

public class OpinionRequest
{

	public OpinionRequest()
	{
	}

	/**
	 * Nothing is returned; the outcome reaches the caller only through messages on the given
	 * handler.
	 */
	public void submitOpinion(String opinion, String userId, Handler handler)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Method", "SubmitFeedback"));
		params.add(new BasicNameValuePair("feedback", opinion));
		params.add(new BasicNameValuePair("userid", userId));
		ThreadPoolDo.getInstance().executeThread(new SubmitOpinionThread(params, handler));
	}

	private class SubmitOpinionThread extends Thread
	{

		/**
		 * The caller's list is kept by reference, not copied.
		 */
		private List<BasicNameValuePair> params;
		private Handler handler;

		public SubmitOpinionThread(List<BasicNameValuePair> params, Handler handler)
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
				String json = MyHttpConnect.postHttpConnect("http://www.service-host.example/service/CommonService.ashx?", params);
				System.out.println("The regist coupons:" + json);
				// A null or empty reply ends the run without any message, so the caller hears
				// nothing in that case.
				if (TextUtils.isEmpty(json))
				{
					return;
				}
				JSONObject object = new JSONObject(json);
				int result = object.getInt("Result");
				// Result values other than 1 or 0 fall through and send nothing.
				if (result == 1)
				{
					handler.sendEmptyMessage(501);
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
				e.printStackTrace();
				if (handler != null)
				{
					handler.sendEmptyMessage(Constants.HTTP_ERROR);
				}
			}

		}
	}
}
