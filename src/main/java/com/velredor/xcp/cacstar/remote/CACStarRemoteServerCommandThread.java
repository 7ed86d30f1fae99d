package com.velredor.xcp.cacstar.remote;

import com.velredor.xcp.cacstar.protocol.CACStarPacket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.logging.Logger;

/**
 * 
 * Class Name: CACStarRemoteServerCommandThread.java
 * This class receives incoming commands on an accepted socket and processes them.
 *
 */
public class CACStarRemoteServerCommandThread implements Runnable {
    private static Logger logger = Logger.getLogger(CACStarRemoteServerCommandThread.class.getName());
    private static Socket socket;
    private BufferedReader in;
    private BufferedWriter out;
    private boolean running;
    private StateHandler handler;

    /**
     * Opens the reader and writer on the socket and greets the client
     * @param commandSocket
     * @throws IOException
     */
    public CACStarRemoteServerCommandThread(Socket commandSocket) throws IOException {
        // The static field means every instance of this class shares the current socket.
        socket = commandSocket;
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        handler = new IdleStateHandler();
        running = true;

        // The greeting is written before run starts. If it fails, the IOException reaches whoever
        // is building the thread.
        sendACK("Hello world");
    }

    /**
     * Parse the input from socket
     */
    public void run() {
        try {
            // Each pass reads one packet and hands it to the current handler. A handler's stop or
            // setStateHandler call takes effect from the next packet.
            while (running) {
                CACStarPacket cmd = new CACStarPacket();
                cmd.read(in);
                handler.process(cmd, this);
            }
        } catch (IOException e) {
            // Any IOException from reading or from a handler ends the session. The finally block
            // closes the socket in every case.
            try {
                in.close();
            } catch (IOException e1) {
                System.out.println("F:" + e1.getMessage());
            }
            running = false;
            System.out.println("E:" + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                System.out.println("exception while exiting: " + e.getMessage());
            }
            socket = null;
            System.out.println("Exiting Command Server.");
        }
    }

    /**
     * Send positive acknowledgement
     * @throws IOException
     */
    public void sendACK() throws IOException {
        // 100: general ACK
        CACStarPacket cmd = new CACStarPacket(CACStarPacket.ACK, null);
        cmd.write(out);
    }

    /**
     * Send positive acknowledgement
     * @param data payload
     * @throws IOException
     */
    public void sendACK(Object data) throws IOException {
        CACStarPacket cmd = new CACStarPacket(CACStarPacket.ACK, data);
        cmd.write(out);
    }

    /**
     * Send negative ack
     * @param cmd CACStarPacket
     * @throws IOException
     */
    public void sendNACK(CACStarPacket cmd) throws IOException {
        // 101: general NACK
        cmd = new CACStarPacket(CACStarPacket.NACK, null);
        cmd.write(out);
    }

    public void stop() {
        running = false;
    }

    public void setStateHandler(StateHandler handler) {
        this.handler = handler;
    }
}
