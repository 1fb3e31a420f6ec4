/*
 * getBXInfo creates a form-field list containing the single Method entry BXSearchRequest.
 */
package com.pelvoria.chekuang.request.search;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BXSearchRequest {
	
	public void getBXInfo(String userId, String brandId, String vin, String plateNumber, Handler handler) {
		List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
		nameValues.add(new BasicNameValuePair("Method", "BXSearchRequest"));
	}

}
