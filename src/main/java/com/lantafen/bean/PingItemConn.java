/*
 * Reads three users' image, name and ping values from a JSON reply into a PingItemTowModel. Null
 * or empty input gives null, and any other input gives a model whose fields are filled only when
 * flag is "1".
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.PingItemTowModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PingItemConn {
	public PingItemTowModel  getItems (String str){
		PingItemTowModel  item=null;
		JSONObject  login_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
		item=new PingItemTowModel();
        try {  
         login_jObj = new JSONObject(str); 
         System.out.println(login_jObj);
       } catch (JSONException e) {  
           // On a parse failure the item is returned with its fields empty.
           Log.e("JSON Parser", "Error parsing data " + e.toString());    
           return item;

       }  
      
       try{
    	   // A flag other than "1" and a missing key both return the model without signalling
    	   // failure. A key missing partway leaves the fields set before it, e.g. images filled
    	   // but names unset.
    	   if(login_jObj.getString("flag").equals("1")){
        	item.setImg1(login_jObj.getString("user_img_1"));
    	    item.setImg2(login_jObj.getString("user_img_2"));
    	    item.setImg3(login_jObj.getString("user_img_3"));
    	    item.setName1(login_jObj.getString("user_name_1"));
    	    item.setName2(login_jObj.getString("user_name_2"));
    	    item.setName3(login_jObj.getString("user_name_3"));
    	    item.setPing1(login_jObj.getString("ping_1"));
    	    item.setPing2(login_jObj.getString("ping_2"));
    	    item.setPing3(login_jObj.getString("ping_3"));
    	}
    	   
              }  
        catch (JSONException e) {  
         e.printStackTrace();  
        }
		}
		return item; 
	}
	

}
