package com.velredor.xcp.cacstar.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.security.auth.Subject;

import org.junit.Test;

import com.velredor.xcp.cacstar.authplugin.CACStarLoginModule;

import device.Device;

public class CACStarRemoteServerTest {

    @Test
    public void ackAndLogoutAreAnswered() throws Exception {
        Device.start();
        Device.serve();
        Socket socket = new Socket("127.0.0.1", 2048);
        socket.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        Writer out = new OutputStreamWriter(socket.getOutputStream());
        assertEquals("ACK", in.readLine());
        assertEquals("Hello world", in.readLine());

        out.write("ACK;\r\n");
        out.flush();
        assertEquals("ACK;", in.readLine());

        // A fresh login gives Device.context something to log out, so the LOGOUT round trip can
        // clear isLoggedIn.
        Device.login(new Subject(), "alice", "", "");
        out.write("LOGOUT;\n");
        out.flush();
        assertEquals("ACK", in.readLine());
        String reply = in.readLine();
        assertTrue(reply, reply.startsWith("http://127.0.0.1/ssm/Management/Local<?xml"));
        assertTrue(reply, reply.contains("<LogoutResponse"));
        assertFalse(CACStarLoginModule.isLoggedIn());
        socket.close();
    }

    @Test
    public void onlyTheStationIsServedAfterARestart() throws Exception {
        CACStarRemoteServer server = new CACStarRemoteServer();
        server.start(2050);
        server.start(2050);
        Socket other = new Socket("127.0.0.1", 2050, InetAddress.getByName("127.0.0.2"), 0);
        other.setSoTimeout(5000);
        assertNull(new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());
        Socket station = new Socket("127.0.0.1", 2050);
        station.setSoTimeout(5000);
        assertEquals("ACK", new BufferedReader(new InputStreamReader(station.getInputStream())).readLine());
        station.close();
        server.stop();
    }
}
