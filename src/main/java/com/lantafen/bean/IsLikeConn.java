package com.lantafen.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IsLikeConn {
	/**
	 * Returns the "flag" string, "3" for null or empty input, and null when "flag" is missing or the
	 * input is not JSON.
	 */
	public String getIsLike (String str){
		JSONObject  get_jObj = null;
		System.out.println("data"+ str);
		if(!(str==null)&&!(str.equals(""))){
        try {  
         System.out.println("first try!!!!!!");
         get_jObj = new JSONObject(str);  

         System.out.println("jObj-----------> "+get_jObj);
       } catch (JSONException e) {
    	   
           Log.e("JSON Parser", "Error parsing data " + e.toString());    
           return null;

       }  
      
       try{
    	     return get_jObj.getString("flag");
              }  
        catch (JSONException e) {  
         e.printStackTrace();  
        }
		}
		else{
			return "3";
		}
		return null; 
	}

}
