/*
 * Accepts connections on a daemon thread started by the constructor and runs a Shell with "\r\n"
 * line ends for each one on its own daemon thread. Open sockets are kept in a set shared by the
 * accept thread, the connection threads and shutdown. Each connection removes and closes its own
 * socket when its shell ends. shutdown closes the server socket, which makes accept throw and ends
 * the loop, and then closes the open connections, so their shells stop reading.
 */
package com.welrator.console;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Serves a {@link Shell} on each connection the server socket accepts (a telnet-style console),
 * each on its own thread, until {@link #shutdown()}.
 */
public class SocketShellServer {

    private static final Logger log = Logger.getLogger(SocketShellServer.class);

    private final ServerSocket serverSocket;
    /**
     * Guarded by synchronizing on the set itself.
     */
    private final Set<Socket> clients = new HashSet<Socket>();
    private final Thread acceptThread;

    public SocketShellServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        acceptThread = new Thread(this::acceptLoop, "ShellServer-" + serverSocket.getLocalPort());
        // Daemon threads do not keep the JVM alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                synchronized (clients) {
                    clients.add(s);
                }
                Thread t = new Thread(() -> serve(s), "Shell-" + s.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // After shutdown, accept throws because the socket is closed; that case is not
                // logged as an error.
                if (!serverSocket.isClosed()) log.error("Shell server accept failed: " + e.getMessage());
            }
        }
    }

    private void serve(Socket s) {
        try {
            // An auto-flushing stream, so each print reaches the client.
            new Shell(s.getInputStream(), new PrintStream(s.getOutputStream(), true, StandardCharsets.UTF_8), "\r\n").run();
        } catch (IOException e) {
            log.debug("Shell connection failed: " + e.getMessage());
        } finally {
            // Runs on every outcome, so a finished or failed connection leaves the set and is
            // closed.
            synchronized (clients) {
                clients.remove(s);
            }
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /** stops accepting and closes the open connections */
    public void shutdown() throws IOException {
        serverSocket.close();
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
            clients.clear();
        }
    }
}
