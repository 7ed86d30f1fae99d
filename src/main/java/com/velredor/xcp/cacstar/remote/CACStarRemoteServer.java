/*
 * Listens on a TCP port and passes each connection from one permitted host to a command thread,
 * serving one connection at a time. start opens the ServerSocket and runs the accept loop on its
 * own thread. stop clears the loop flag and closes the socket, which makes a blocked accept throw,
 * so the loop ends through its catch. The loop turns away peers whose address differs from
 * CACStarLogger.HOST and stores the accepted peer's address for getRemoteAddress. It then waits
 * for the command thread to finish before it accepts again.
 */
package com.velredor.xcp.cacstar.remote;

import com.velredor.xcp.cacstar.authplugin.CACStarLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * 
 * Class Name: CACStarRemoteServer.java
 * This is CACStar Server which handles the incoming requests and passes on to the specific thread
 *
 */
public class CACStarRemoteServer {
    private static Logger logger = Logger.getLogger(CACStarRemoteServer.class.getName());
    /**
     * Static, so every instance shares it; null until the first permitted peer is accepted, then
     * holds the most recent one.
     */
    private static InetAddress remoteIP = null;
    private ServerSocket socket;
    private Thread serverThread;
    /**
     * Checked before each accept, so clearing it ends the loop only once the current connection is
     * done or the socket is closed.
     */
    private boolean threadcond = true;
    public static final int INCOMING_PORT = 2048;
    public static final int OUTGOING_PORT = 2049;

    private HashMap objectMap;

    public CACStarRemoteServer() {
        objectMap = new HashMap();
    }

    public static final InetAddress getRemoteAddress() {
        return remoteIP;
    }

    /**
     * Start CACStar Server
     * @param port
     * @throws IOException
     */
    public void start(int port) throws IOException {
        // A running server is stopped first, so a second start rebinds on the given port.
        if (socket != null) {
            stop();
        }
        if (socket == null) {
            // Backlog 1 lets at most one further connection wait while the current one is served.
            socket = new ServerSocket(port, 1);
            threadcond = true;
            this.serverThread = new Thread(new CACStarRemoteServerAcceptThread());
            serverThread.start();
        }
    }

    /**
     * Stop CACStar Server
     * @throws IOException
     */
    public void stop() throws IOException {
        // Closing the socket below makes a pending accept throw; the catch at the end of run logs
        // this and the thread exits.
        threadcond = false;
        if (this.socket != null) {
            this.serverThread = null;
            this.socket.close();
            this.socket = null;
        }
    }

    class CACStarRemoteServerAcceptThread implements Runnable {
        public void run() {
            Socket commandSocket = null;
            logger.info("CACStar Remote Interface Server started.");
            try {
                //There could be only one connection to the server
                while (threadcond) {
                    //This call blocks
                    commandSocket = socket.accept();
                    //Only the CACStar station may send commands
                    if (!commandSocket.getInetAddress().equals(InetAddress.getByName(CACStarLogger.HOST))) {
                        commandSocket.close();
                        continue;
                    }
                    remoteIP = commandSocket.getInetAddress();

                    try {
                        // The constructor sends the greeting ACK; if that throws, the catch below
                        // logs it and the socket is still closed afterwards.
                        Thread serverCommandThread = new Thread(new CACStarRemoteServerCommandThread(commandSocket));
                        serverCommandThread.start();
                        // join keeps serving one connection at a time, so a second peer waits in
                        // the backlog until this command thread returns.
                        serverCommandThread.join();
                    } catch (IOException e) {
                        logger.severe(e.toString());
                    }
                    commandSocket.close();
                    commandSocket = null;
                }
            } catch (Exception e) {
                logger.severe(e.toString());
            } finally {
                commandSocket = null;
            }
        }
    }
}
