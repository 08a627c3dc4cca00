/*
 * Parses a comment-list reply into a CommentModel array sized by "num", reading each comment from
 * the "com" object under keys "1" to num. It returns null for null or empty input, a flag other
 * than "1", non-JSON text or any missing key, so a non-null result has every slot filled. Unlike
 * ItemConn.getComment, it also reads uid and never returns partial results.
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.CommentModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PingCommetConn {
	public CommentModel [] getItems (String str){
		CommentModel [] items=null;
		JSONObject  login_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
        try {  
         login_jObj = new JSONObject(str);  

        if(login_jObj.getString("flag").equals("1")){
        	JSONObject  items_j = login_jObj.getJSONObject("com");;  
        	int j=login_jObj.getInt("num");
        	items= new CommentModel[j];
        	for(int i=0;i<j;i++){
        		CommentModel item=new CommentModel();
        		JSONObject  item_j = items_j.getJSONObject((i+1)+"");
        		item.setContext(item_j.getString("comment"));
        		item.setUser_nick(item_j.getString("nickname"));
        		item.setUser_pic(item_j.getString("head_img"));
        		item.setDate(item_j.getString("time"));
        		item.setUid(item_j.getString("uid"));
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
