// Stand-in for the device platform's API (Fuji Xerox XCP), which no registry serves: only the members that the plug-in and the device stand-in call.
package jp.co.fujixerox.xcp.security.action;

import java.util.Map;

public interface Action {
	public Map execute() throws ActionException;
}
