/*
 * Implements the setAuthInfo action, which replaces the user attribute map cached in the shared
 * repository under AUTHUSERINFO with the caller's args map and reports result=true.
 */
package com.velredor.xcp.cacstar.authplugin;

import java.util.HashMap;
import java.util.Map;

import jp.co.fujixerox.xcp.security.action.Action;
import jp.co.fujixerox.xcp.security.action.ActionException;

public class CACStarAuthSetInfoActionImpl implements Action {
	public static final String TYPE = "setAuthInfo";

	public static final int ENTRY_ERROR = -100;
	public static final int OTHER_ERROR = -200;

	private String actionType;
	private Map args;
	public CACStarAuthSetInfoActionImpl(String actionType, Map args)
			throws ActionException {
		if (!actionType.equals(CACStarAuthSetInfoActionImpl.TYPE))
			throw new ActionException("Type missmatch" + actionType,
					OTHER_ERROR);

		this.actionType = actionType;
		this.args = args;
	}

	public Map execute() throws ActionException {
		Map resultMap = new HashMap();
		
        CACStarRepository repo = CACStarRepositoryImpl.getRepository();
		// The args map itself is stored, so later changes made by the caller show up in what
		// getAuthInfo returns. A null args makes getAuthInfo fall back to an empty name.
		repo.set(CACStarRepository.AUTHUSERINFO, args);
		resultMap.put("result", "true");

		return resultMap;
	}
}
