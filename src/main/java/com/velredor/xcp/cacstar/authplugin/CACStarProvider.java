/*
 * Registers the plugin as a Java security provider, mapping Configuration.CACStar to
 * CACStarConfigurationFactory and ActionFactory.CACStar to CACStarAuthActionFactory by class name.
 * The first construction also starts a CACStarRemoteServer on its INCOMING_PORT and keeps it in a
 * static field. Because server is assigned before start, later constructions do not start another,
 * even if the first start threw. Startup errors are only printed, and the mappings stay
 * registered.
 */
package com.velredor.xcp.cacstar.authplugin;

import com.velredor.xcp.cacstar.remote.CACStarRemoteServer;

import java.security.Provider;

public class CACStarProvider extends Provider {

	private static final long serialVersionUID = -3443562731022408664L;
	public static final String TYPE = "CACStar";

	public static final String NAME = "CACStarProvider";

	private static final double VERSION = 1.0D;

	private static final String INFO = "CACStar Provider";

	private static final String CONF_KEY = "Configuration." + TYPE;

	private static final String ACTION_KEY = "ActionFactory." + TYPE;

	private static CACStarRemoteServer server;

	public CACStarProvider() {
		super(NAME, VERSION, INFO);

		put(CONF_KEY, CACStarConfigurationFactory.class.getName());
		put(ACTION_KEY, CACStarAuthActionFactory.class.getName());

		System.out.println("CACStar Authentication Plugin Provider constructor is called.");

		try {
			if (server == null) {
				server = new CACStarRemoteServer();
				server.start(CACStarRemoteServer.INCOMING_PORT);
				System.out.println("CACStar Remote Server thread listening on port 2048");
			}
		} catch (Exception e) {
		    System.out.println("exception in CACStarProvider constructor" + e.getMessage() );
            e.printStackTrace();
        }

	}
}
