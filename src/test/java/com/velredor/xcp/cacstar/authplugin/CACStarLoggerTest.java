/*
 * Checks that CACStarLogger.send delivers its text as one UDP datagram to local port 1025, read
 * back as UTF-8.
 */
package com.velredor.xcp.cacstar.authplugin;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.junit.Test;

public class CACStarLoggerTest {

	@Test
	public void traceReachesTheStationsUdpPort() throws Exception {
		DatagramSocket station = new DatagramSocket(1025);
		// Without the timeout, a lost datagram would block receive forever.
		station.setSoTimeout(5000);
		CACStarLogger.send("trace from the plug-in");
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		station.receive(packet);
		assertEquals("trace from the plug-in", new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
		station.close();
	}
}
