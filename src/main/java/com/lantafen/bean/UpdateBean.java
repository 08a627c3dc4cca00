/*
 * Parses an update-check reply into an UpdateModel. Its point_out is "yesUpdate" when flag is "1",
 * "noUpdate" for another flag, "errorToJson" for non-JSON text and "errorJson" for a missing key.
 * Null or empty input gives null.
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.UpdateModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBean {
	public UpdateModel  update (String str){
		UpdateModel  upModel=new UpdateModel();
		JSONObject  login_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
        try {  
         login_jObj = new JSONObject(str);  

         System.out.println(login_jObj);
       } catch (JSONException e) { 
    	   upModel.setPoint_out("errorToJson");
           Log.e("JSON Parser", "Error parsing data " + e.toString());    
           return upModel;
       }  
      
       try{
    	   if(login_jObj.getString("flag").equals("1")){    
    	     upModel.setUrl(login_jObj.getString("url"));
    	     // "yesUpdate" is set before version and content are read, so a missing one overwrites
    	     // it with "errorJson" while url stays filled.
    	     upModel.setPoint_out("yesUpdate");
    	     upModel.setVersion(login_jObj.getString("version"));
    	     upModel.setContent(login_jObj.getString("content"));
    	 }
    	   else{
    		   upModel.setPoint_out("noUpdate");
    	   }
    	     
        }  
        catch (JSONException e) {  
         e.printStackTrace();  
         upModel.setPoint_out("errorJson");
        }
		}
		else{
			upModel=null;
		}
		return upModel; 
	}

}
