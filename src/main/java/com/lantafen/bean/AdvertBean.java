/*
 * Turns a server JSON reply into an AdvertModel holding three advert slots, each with an image,
 * time, text and type field. The outcome is reported through point_out rather than by throwing. It
 * is "success" when flag is "1" and all twelve keys are present, and "error" for any other flag.
 * Non-JSON text gives "errorToJson" and a missing key gives "errorJson"; null or empty input
 * returns null instead of a model.
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.AdvertModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertBean {
	public AdvertModel getAdvert (String str){
		AdvertModel advert=new AdvertModel();
		JSONObject  login_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
        try {  
         login_jObj = new JSONObject(str);  

         System.out.println(login_jObj);
       } catch (JSONException e) { 
    	   advert.setPoint_out("errorToJson");
           Log.e("JSON Parser", "Error parsing data " + e.toString());    
           return advert;
       }  
      
       try{
    	   // A missing "flag" key also throws here and ends in the "errorJson" branch below.
    	   if(login_jObj.getString("flag").equals("1")){    
    	     advert.setAdvertisement_img_01(login_jObj.getString("advertisement_img_01"));
    	     advert.setAdvertisement_time_01(login_jObj.getString("advertisement_time_01"));
    	     advert.setAdvertisement_txt_01(login_jObj.getString("advertisement_txt_01"));
    	     advert.setAdvertisement_type_01(login_jObj.getString("advertisement_type_01"));
    	     advert.setAdvertisement_img_02(login_jObj.getString("advertisement_img_02"));
    	     advert.setAdvertisement_time_02(login_jObj.getString("advertisement_time_02"));
    	     advert.setAdvertisement_txt_02(login_jObj.getString("advertisement_txt_02"));
    	     advert.setAdvertisement_type_02(login_jObj.getString("advertisement_type_02"));
    	     advert.setAdvertisement_img_03(login_jObj.getString("advertisement_img_03"));
    	     advert.setAdvertisement_time_03(login_jObj.getString("advertisement_time_03"));
    	     advert.setAdvertisement_txt_03(login_jObj.getString("advertisement_txt_03"));
    	     advert.setAdvertisement_type_03(login_jObj.getString("advertisement_type_03"));
    	     advert.setPoint_out("success");
    	 }
    	   else{
    		   advert.setPoint_out("error");
    	   }
    	     
        }  
        catch (JSONException e) {  
         e.printStackTrace();  
         // Slots read before the missing key keep their values, so the fields are complete only
         // when point_out is "success".
         advert.setPoint_out("errorJson");
        }
		}
		else{
			advert=null;
		}
		return advert; 
	}

}
