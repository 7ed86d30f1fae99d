/*
 * Installs the provider through Device.start and checks what it registers: the factory class names
 * under Configuration.CACStar and ActionFactory.CACStar, a listener on local port 2048 that greets
 * with the lines ACK then Hello world, and a configuration with one REQUIRED entry for
 * CACStarLoginModule and none for other names.
 */
package com.velredor.xcp.cacstar.authplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.security.Provider;
import java.security.Security;

import javax.security.auth.login.AppConfigurationEntry;

import org.junit.Test;

import device.Device;

public class CACStarProviderTest {

	@Test
	public void startNamesTheFactoriesAndGreetsOnPort2048() throws Exception {
		Device.start();
		Provider provider = Security.getProvider("CACStarProvider");
		assertEquals(CACStarConfigurationFactory.class.getName(), provider.getProperty("Configuration.CACStar"));
		assertEquals(CACStarAuthActionFactory.class.getName(), provider.getProperty("ActionFactory.CACStar"));

		// Nothing in this test calls Device.serve, so the listener on 2048 comes from Device.start
		// alone.
		Socket socket = new Socket("127.0.0.1", 2048);
		socket.setSoTimeout(5000);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		assertEquals("ACK", in.readLine());
		assertEquals("Hello world", in.readLine());
		socket.close();
	}

	@Test
	public void configurationAnswersTheLoginModuleOnly() throws Exception {
		Device.start();
		AppConfigurationEntry[] entries = Device.configuration.getAppConfigurationEntry("CACStarLoginModule");
		assertEquals(1, entries.length);
		assertEquals(CACStarLoginModule.class.getName(), entries[0].getLoginModuleName());
		assertEquals(AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, entries[0].getControlFlag());
		assertNull(Device.configuration.getAppConfigurationEntry("other"));
	}
}
