/*
 * A mutable string attribute map that the login module fills and the principal constructor reads;
 * getInfo returns null for a missing key or a null value.
 */
package com.velredor.xcp.cacstar.authplugin;

import java.util.HashMap;

public class UserData {
	
	private HashMap userInfo;

	public UserData(){
		super();
		userInfo = new HashMap();
	}
	
	public void clearInfo(){
		userInfo = null;
		userInfo = new HashMap();
	}
	
	public void setInfo(String key, String val){
		userInfo.put(key,val);		
	}

	public String getInfo(String key){
		try{
			return userInfo.get(key).toString();
		}catch(Exception ex){
			return null;
		}
	}
	
}
