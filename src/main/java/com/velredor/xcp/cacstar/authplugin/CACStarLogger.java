/*
 * Sends each log string as one UTF-8 UDP datagram to HOST on PORT, with a new socket for every
 * call. Any exception, including an unresolved host, is discarded, so logging cannot fail a
 * caller.
 */
package com.velredor.xcp.cacstar.authplugin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class CACStarLogger {
	private static final int PORT = 1025;
	/**
	 * Read once at class load from the cacstar.host system property. The HTTP status and logout
	 * requests use it as well.
	 */
	public static final String HOST = System.getProperty("cacstar.host", "172.19.10.1");

	public static void send(String str) {
		try {
			byte[] data = str.getBytes("UTF-8");
			DatagramSocket socket = new DatagramSocket();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(HOST), PORT));
			socket.close();
		} catch (Exception e) {
		}
	}
}
