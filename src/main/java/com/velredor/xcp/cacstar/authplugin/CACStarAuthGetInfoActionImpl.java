/*
 * Implements the getAuthInfo action, which copies the user attribute map cached in the shared
 * CACStarRepository under AUTHUSERINFO into a new result map. That map is written by
 * CACStarLoginModule.login or the setAuthInfo action, and logout replaces it with an empty one.
 */
package com.velredor.xcp.cacstar.authplugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.fujixerox.xcp.security.action.Action;
import jp.co.fujixerox.xcp.security.action.ActionException;

public class CACStarAuthGetInfoActionImpl implements Action {
	public static final String TYPE = "getAuthInfo";

	public static final int ENTRY_ERROR = -100;
	public static final int OTHER_ERROR = -200;

	private String actionType;
	private Map args;
	public CACStarAuthGetInfoActionImpl(String actionType, Map args)
			throws ActionException {

		CACStarLogger.send("VAVStarAuthGetInfoActionImpl created!");
		
		if (!actionType.equals(CACStarAuthGetInfoActionImpl.TYPE))
			throw new ActionException("Type missmatch" + actionType,
					OTHER_ERROR);

		this.actionType = actionType;
		this.args = args;
	}

	/**
	 * The result holds every cached entry plus result=true, which is set even after a failure.
	 * When nothing is cached, or reading fails, only name="" is added. After logout an empty map
	 * is cached, so info is non-null and the result holds just result=true, with no name key.
	 */
	public Map execute() throws ActionException {
		Map resultMap = new HashMap();

		CACStarLogger.send("CACStarAuthGetInfoActionImpl Executed!");

		try {
	        CACStarRepository repo = CACStarRepositoryImpl.getRepository();
	        CACStarLogger.send("repo=" + repo.toString());

			Map info = (Map)repo.get(CACStarRepository.AUTHUSERINFO);
			CACStarLogger.send("info=" + info);
	        if (info == null) {
	        	CACStarLogger.send("no user information found in repository.  creating empty one.");
				resultMap.put("name", "");
	        } else {
				CACStarLogger.send("found auth info in repository...");
	        	for (Iterator it = info.entrySet().iterator(); it.hasNext();) {
	        		Map.Entry entry = (Map.Entry) it.next();
	        		resultMap.put(entry.getKey(), entry.getValue());
					CACStarLogger.send(entry.getKey() + " = " + entry.getValue());
	        	}
	        }
		}catch(Exception e){
			CACStarLogger.send("GetInfo exception: " + e.getMessage());
			// report an empty name on any failure
			resultMap.put("name", "");
		}
		resultMap.put("result", "true");

		return resultMap;
	}
}
