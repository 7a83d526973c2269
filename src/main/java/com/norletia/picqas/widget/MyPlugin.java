/*
 * Handles calls from the Cordova web layer. setTitle passes its arguments to StoreActivity,
 * getUserData returns the current activity's user data as JSON, and beginInvite starts the
 * activity's invite flow. Any other action, or beginInvite with no activity instance, gets an
 * error callback and a false result.
 */
package com.norletia.picqas.widget;

import com.norletia.picqas.StoreActivity;
import com.norletia.picqas.util.Debug;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlugin extends CordovaPlugin {
	 public static final String ACTION_TITLE = "setTitle";
	 public static final String ACTION_DATA = "getUserData";
	 public static final String ACTION_INVITE = "beginInvite";
	 
 //js -> plugin -> native activity
    @Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		 	boolean result = true;
		    JSONObject jsonObject = null;
			StoreActivity activity = StoreActivity.getInstance();
			if(data == null){
					Debug.e("myPlugin", "action : " + action) ;
			}else{
				 Debug.e("myPlugin", "action : " + action + " data : " + data) ;
			}
			if (ACTION_TITLE.equals(action)) {
				// Exceptions from setting the title are printed, and the call still returns true
				// without a callback.
				try{
				    StoreActivity.setTitleName(data);
					callbackContext.success();
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if(ACTION_DATA.equals(action)){
				 if(activity != null){
					   jsonObject = activity.getUserData();
					   // When the activity or its data is null, no callback is sent but true is
					   // still returned.
					   if(jsonObject != null){
					   		 callbackContext.success(jsonObject);
					    }
				 }
			}else if(ACTION_INVITE.equals(action) && activity != null){
				  activity.inviteFriends();
				  callbackContext.success();
			} else {
		         callbackContext.error("Invalid action");
	             result = false;
	        }  
		return result;
	}
	
   
}
