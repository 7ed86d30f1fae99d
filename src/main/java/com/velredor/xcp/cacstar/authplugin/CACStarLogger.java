package com.velredor.xcp.cacstar.authplugin;

public class CACStarLogger {
	private static final int PORT = 1025;
	private static final String HOST = "172.19.10.1";

	public static void send(String str) {
	}
}
