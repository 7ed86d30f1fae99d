/*
 * Holds plugin-wide data in a string-keyed map. get and set synchronize on the instance, so
 * actions and login modules on different threads see each other's writes. A missing key reads as
 * null.
 */
package com.velredor.xcp.cacstar.authplugin;

import java.util.HashMap;

public class CACStarRepository {
	// keys for the stored data
	public static final String AUTHUSERINFO = "AuthUserInfo";
	private HashMap map;
	
	CACStarRepository() {
		map = new HashMap();
	}
	
	public synchronized Object get(String key) {
		Object rv = null;
		try {
		rv = map.get(key);
		} catch (Exception e) {
		}
		return rv;
	}

	public synchronized void set(String key, Object value) {
		try {
			map.put(key,  value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
