/*
 * Parses item-detail and comment-list JSON replies into models. getItem fills one ItemModel from
 * top-level keys plus a nested location object and signals failure through flag "0". getComment
 * walks a "com" object whose children are keyed "1" to num and collects them into a list that is
 * never null.
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.CommentModel;
import com.lantafen.model.ItemModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemConn {
	/**
	 * Returns null for null or empty input; otherwise always an item, with flag "0" when the
	 * server flag is not "1", the input is not JSON or a field is missing.
	 */
	public ItemModel getItem (String str){
		ItemModel item=new ItemModel();
		JSONObject  get_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
        try {  

         get_jObj = new JSONObject(str);  

         System.out.println("----------------------------"+get_jObj);
       } catch (JSONException e) {  
           Log.e("JSON Parser", "Error parsing data " + e.toString());    
           item.setFlag("0");
           return item;

       }  
      
       try{
    	   if(get_jObj.getString("flag").equals("1")){
    	     item.setFlag(get_jObj.getString("flag"));
    	     // The click_url field takes the value of the "islike" key.
    	     item.setClick_url(get_jObj.getString("islike"));
    	     item.setTitle(get_jObj.getString("title"));
    	     item.setSeller_name(get_jObj.getString("nick"));
    	     item.setPrice(get_jObj.getString("price"));
    	     item.setExpress_fee(get_jObj.getString("express_fee"));
    	     item.setPost_fee(get_jObj.getString("post_fee"));
    	     item.setEms_fee(get_jObj.getString("ems_fee"));
    	     item.setPic_url(get_jObj.getString("pic_url"));
    	     item.setNum(get_jObj.getString("num"));
    	     item.setIntoduction(get_jObj.getString("intro"));
    	     // "location" holds JSON text, e.g. {"state":"A","city":"B"}, which is parsed a second
    	     // time and joined with a space into "A B". A missing state or city sets flag "0", but
    	     // fields set earlier keep their values.
    	     JSONObject  locationObj = new JSONObject(get_jObj.getString("location"));
    	     String location=locationObj.getString("state")+" "+locationObj.getString("city");
    	     item.setLocation(location);
    	     System.out.println(item);
    	}
    	   else
    		   item.setFlag("0");
              }  
        catch (JSONException e) {  
         e.printStackTrace();  
         item.setFlag("0");
        }
       return item;
		}
		else{
			return null;
		}
	}
	
	public ArrayList<CommentModel> getComment(String data){
		ArrayList<CommentModel> items=new ArrayList<CommentModel>();	
		if(!(data==null)&&!(data.equals(""))){
		try {
			// creating new JSON Object
			JSONObject json = new JSONObject(data);
			// checking for SUCCESS TAG
			if (json.getString("flag")!= null) {
				// An empty list comes back when flag is not "1" or num is the string "0"; a
				// missing flag key throws and also ends with an empty list.
				if(json.getString("flag").equals("1")&&!json.getString("num").equals("0")){			
				JSONObject json_user2 = json.getJSONObject("com");
				int j=json.getInt("num");
				// The loop relies on num rather than counting the children of "com", so num 3
				// needs keys "1", "2" and "3". If "3" is missing, the exception stops the loop and
				// the two comments already added are still returned.
				for(int i=0;i<j;i++){
					CommentModel cs=new CommentModel();
					JSONObject json_user= json_user2.getJSONObject((i+1)+"");
					cs.setUser_pic(json_user.getString("head_img"));
					cs.setUser_nick(json_user.getString("nickname"));
					cs.setDate(json_user.getString("time"));
					cs.setContext(json_user.getString("comment"));
					items.add(cs);
				}
						
				}
			}
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			
		}
		}
		System.out.println(items);
		return items;		
	}
	

}
