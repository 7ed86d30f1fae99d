/*
 * Supplies the login configuration to the platform. A request for the name CACStarLoginModule gets
 * one REQUIRED entry naming CACStarLoginModule, and any other name gets null. The option map is
 * created empty and nothing in this class fills it, so the login module's initialize receives no
 * options from here.
 */
package com.velredor.xcp.cacstar.authplugin;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;

import jp.co.fujixerox.xcp.java.security.auth.login.Configuration.Parameters;
import jp.co.fujixerox.xcp.security.auth.login.ConfigurationSpi;

public class CACStarConfigurationFactory extends ConfigurationSpi {

	private Map option = null;

	public CACStarConfigurationFactory( Parameters params) {
		System.out.println("CACStarConfigurtionFactory created");
		option = new HashMap();
	}

	protected AppConfigurationEntry[] engineGetAppConfigurationEntry(String name) {
		System.out.println("engineGetAppConfigurationEntry called with " + name);
		if ("CACStarLoginModule".equals( name)) {
			return new AppConfigurationEntry[] { new AppConfigurationEntry( CACStarLoginModule.class.getName(),
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, option) };
		}
		return null;
	}

}
