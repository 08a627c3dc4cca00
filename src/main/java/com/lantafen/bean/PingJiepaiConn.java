/*
 * Parses a goods-list reply into a PingJiepaiModel array whose length is "num", taking entry i
 * from the "goods" object under key i+1. Each entry carries text fields such as title, comment,
 * pic, price, tag, time and address, plus uid, username, userimg, three user fields and the two
 * integers dan and hua. A flag other than "1", null or empty input, non-JSON text, or any missing
 * or ill-typed key returns null.
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.PingJiepaiModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PingJiepaiConn {
	public PingJiepaiModel [] getItems (String str){
		PingJiepaiModel [] items=null;
		JSONObject  login_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
        try {  
         login_jObj = new JSONObject(str);  

        if(login_jObj.getString("flag").equals("1")){
        	JSONObject  items_j = login_jObj.getJSONObject("goods");;  
        	int j=login_jObj.getInt("num");
        	items= new PingJiepaiModel[j];
        	for(int i=0;i<j;i++){
        		PingJiepaiModel item=new PingJiepaiModel();
        		JSONObject  item_j = items_j.getJSONObject((i+1)+"");
        		item.setId(item_j.getString("id"));
        		item.setAddress(item_j.getString("address"));
        		// The content field is filled from "comment", and pingNum from "pingnum".
        		item.setContent(item_j.getString("comment"));
        		// getInt accepts a number or a numeric string, so "5" gives 5. Anything else, such
        		// as "abc", throws and makes the whole result null.
        		item.setDan(item_j.getInt("dan"));
        		item.setHua(item_j.getInt("hua"));
        		item.setPic(item_j.getString("pic"));
        		item.setPrice(item_j.getString("price"));
        		item.setTag(item_j.getString("tag"));
        		item.setTime(item_j.getString("time"));
        		item.setTitle(item_j.getString("title"));
        		item.setType(item_j.getString("type"));
        		item.setUid(item_j.getString("uid"));
        		item.setUserimg(item_j.getString("userimg"));
        		item.setUsername(item_j.getString("username"));
        		item.setPingNum(item_j.getString("pingnum"));
        		item.setUser1(item_j.getString("user1"));
        		item.setUser2(item_j.getString("user2"));
        		item.setUser3(item_j.getString("user3"));
        		items[i]=item;    		
        	}
        	System.out.println("123");
        	return items;
            }
          else{
           	 return items;
           }
          }
        
        catch (JSONException e) {  
            Log.e("JSON Parser", "Error parsing data " + e.toString());    
            items=null;
        }  
		}
		return items; 
	}
	

}
