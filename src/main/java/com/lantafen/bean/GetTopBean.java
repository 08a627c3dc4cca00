/*
 * Parses a JSON reply into a GetTopPidModel with flag, pid and sinakey. Null or empty input
 * returns null, non-JSON text gives point_out "errorToJson", and a missing key gives "errorJson".
 */
package com.lantafen.bean;

import android.util.Log;

import com.lantafen.model.GetTopPidModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTopBean {
	public GetTopPidModel getPid (String str){
		GetTopPidModel pid=new GetTopPidModel();
		JSONObject  login_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
        try {  
         login_jObj = new JSONObject(str);  

         System.out.println(login_jObj);
       } catch (JSONException e) { 
    	   pid.setPoint_out("errorToJson");
           Log.e("JSON Parser", "Error parsing data " + e.toString());    
           return pid;
       }  
      
       try{   
    	     // flag is stored but not checked, so point_out is "success" whenever all three keys
    	     // exist, even when flag is "0".
    	     pid.setFlag(login_jObj.getString("flag"));
    	     pid.setPid(login_jObj.getString("pid"));
    	     pid.setSinakey(login_jObj.getString("sinakey"));
    	     pid.setPoint_out("success");
        }  
        catch (JSONException e) {  
         e.printStackTrace();  
         pid.setPoint_out("errorJson");
        }
		}
		else{
			pid=null;
		}
		return pid; 
	}

}
