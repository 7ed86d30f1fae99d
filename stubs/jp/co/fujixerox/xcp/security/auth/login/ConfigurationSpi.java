// Stand-in for the device platform's API (Fuji Xerox XCP), which no registry serves: only the members that the plug-in and the device stand-in call.
package jp.co.fujixerox.xcp.security.auth.login;

import javax.security.auth.login.AppConfigurationEntry;

public abstract class ConfigurationSpi {

	protected abstract AppConfigurationEntry[] engineGetAppConfigurationEntry(String name);

	// the device builds its JAAS Configuration from these entries
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		return engineGetAppConfigurationEntry(name);
	}
}
