/*
 * Parses a goods-list reply into a PingItemModel array: "num" sets the length, and each entry
 * comes from the "goods" object under keys "1" to num. A flag other than "1", null or empty input,
 * non-JSON text or any missing key yields null, never a partly filled array.
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.PingItemModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PingConn {
	public PingItemModel [] getItems (String str){
		PingItemModel [] items=null;
		JSONObject  login_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
        try {  
         login_jObj = new JSONObject(str);  

        if(login_jObj.getString("flag").equals("1")){
        	JSONObject  items_j = login_jObj.getJSONObject("goods");;  
        	int j=login_jObj.getInt("num");
        	items= new PingItemModel[j];
        	for(int i=0;i<j;i++){
        		PingItemModel item=new PingItemModel();
        		// Keys are 1-based strings, so the entry at index 0 is read from "1".
        		JSONObject  item_j = items_j.getJSONObject((i+1)+"");
        		item.setCid(item_j.getString("cid"));
        		item.setComment(item_j.getString("comment"));
        		// comment_num takes "ping_num", while "comment" fills the separate comment field.
        		item.setComment_num(item_j.getString("ping_num"));
        		item.setIntro(item_j.getString("intro"));
        		item.setLike_num(item_j.getString("like_num"));
        		item.setNum_iid(item_j.getString("num_iid"));
        		item.setPic_url(item_j.getString("pic_url"));
        		item.setPromotion_price(item_j.getString("promotion_price"));
        		item.setTitle(item_j.getString("title"));
        		item.setShop_type(item_j.getString("shop_type"));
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
