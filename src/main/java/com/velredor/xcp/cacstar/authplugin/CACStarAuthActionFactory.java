/*
 * Maps an action type string from the host framework to a new action object for getAuthInfo,
 * connectionStatus or setAuthInfo, each built with the caller's info map. Any other type yields
 * null instead of an exception, so callers must check the result.
 */
package com.velredor.xcp.cacstar.authplugin;

import java.util.Map;

import jp.co.fujixerox.xcp.security.action.Action;
import jp.co.fujixerox.xcp.security.action.ActionException;
import jp.co.fujixerox.xcp.security.action.ActionFactorySpi;

public class CACStarAuthActionFactory implements ActionFactorySpi {

	public CACStarAuthActionFactory(Object param) {
		System.out.println("CACStarAuthActionFactory is created." );
	}
	
	/**
	 * Each branch passes the matching TYPE constant on to the constructor, so the constructor's
	 * own type check never throws here. A null actionType throws NullPointerException at the first
	 * equals.
	 */
	public Action getAction(String actionType, Map info)
			throws ActionException {
		System.out.println("CACStarAuthActionFactorygetAction call with " + actionType );
		if (actionType.equals(CACStarAuthGetInfoActionImpl.TYPE)) {
			CACStarLogger.send("returning getInfo action.");
			System.out.println("returning getInfo action.");
			return new CACStarAuthGetInfoActionImpl(actionType, info);
		}
		else if (actionType.equals(CACStarConnectionStatusActionImpl.TYPE)) {
			System.out.println("returning connectionStatus action.");
			return new CACStarConnectionStatusActionImpl(actionType, info);
		}
		else if (actionType.equals(CACStarAuthSetInfoActionImpl.TYPE)) {
			System.out.println("returning setAuthInfo action.");
			return new CACStarAuthSetInfoActionImpl(actionType, info);
		}
		return null;
	}

}
