/*
 * Copies a user-profile JSON reply into a UserModel, taking every field without checking flag,
 * which is only stored for the caller. point_out ends as "success", as "errorToJson" for non-JSON
 * text, or as "errorJson" for a missing key. Null or empty input yields null.
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean {
	public UserModel userdate(String str) {
		UserModel user = new UserModel();
		JSONObject userdate_jObj = null;
		if (!(str == null) && !(str.equals(""))) {

			try {
				userdate_jObj = new JSONObject(str);
				System.out.println(userdate_jObj);
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
				user.setPoint_out("errorToJson");
				return user;
			}

			try {

				user.setAddress(userdate_jObj.getString("address"));
				user.setCode(userdate_jObj.getString("code"));
				user.setEmail(userdate_jObj.getString("email"));
				user.setFlag(userdate_jObj.getString("flag"));
				user.setHead_img(userdate_jObj.getString("head_img"));
				user.setLevel(userdate_jObj.getString("level"));
				user.setName(userdate_jObj.getString("name"));
				user.setNickname(userdate_jObj.getString("nickname"));
				user.setPhone(userdate_jObj.getString("phone"));
				// "success" is set before qq, sign and integral are read. If one of them is
				// missing, the catch replaces it with "errorJson" and the fields already copied
				// stay set.
				user.setPoint_out("success");
				user.setQq(userdate_jObj.getString("qq"));
				user.setSign(userdate_jObj.getString("sign"));
				user.setIntegral(userdate_jObj.getString("integral"));
			}

			catch (JSONException e) {
				e.printStackTrace();
				user.setPoint_out("errorJson");
			}
		} else {
			user = null;
		}
		return user;
	}
}
