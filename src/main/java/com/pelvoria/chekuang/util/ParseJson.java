/*
 * Reads typed fields from an org.json JSONObject. Each method returns a fixed default (null, 0,
 * 0.0 or false) when the object is null, or when the field is missing or cannot be converted,
 * after printing the exception.
 */
package com.pelvoria.chekuang.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
	
	public static String parseString(JSONObject jsonObject,String feild){
		if(jsonObject==null) return null;
		try {
			return jsonObject.getString(feild);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A returned 0 cannot be told apart from a stored 0; a numeric string such as "42" is
	 * converted to 42.
	 */
	public static int parseInt(JSONObject jsonObject,String feild){
		if(jsonObject==null)	return 0;
		try {
			return jsonObject.getInt(feild);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static double parseDouble(JSONObject jsonObject,String feild){
		if(jsonObject==null) return 0.0;
		try {
			return jsonObject.getDouble(feild);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0.0;
	}
	
	public static boolean parseBoolean(JSONObject jsonObject,String feild){
		if(jsonObject==null) return false;
		try {
			return jsonObject.getBoolean(feild);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
 
}
