/*
 * Turns an error response body into an ErrorInfo.
 */
package com.ralsadex.xiaohuaidan.data.impl;

import com.ralsadex.xiaohuaidan.model.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonErrorParse {

	/**
	 * 获得错误响应信息
	 * 
	 * @param json
	 *            源数据
	 * @return 响应对象
	 */
	public static ErrorInfo getErrorInfo(String json) {
		// Never returns null. Malformed JSON is caught and its stack trace printed, and absent
		// code or message keys leave those fields unset.
		ErrorInfo error = new ErrorInfo();
		try {
			JSONObject object = new JSONObject(json);
			if (null != object) {
				if (object.has("code")) {
					error.setCode(object.optInt("code"));
				}
				if (object.has("message")) {
					error.setMessage(object.optString("message"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return error;

	}

}
