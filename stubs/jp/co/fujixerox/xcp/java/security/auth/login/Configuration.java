// Stand-in for the device platform's API (Fuji Xerox XCP), which no registry serves: only the members that the plug-in and the device stand-in call.
package jp.co.fujixerox.xcp.java.security.auth.login;

public class Configuration {

	public static interface Parameters {
	}
}
