package com.welrator.console;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketShellServerTest {

    static final Command TWICE = new Command("twice", "tw", "Doubles a number.",
            new ParamDef[] { new ParamDef("n", "the number", Integer.class, "5") }) {
        @Override
        public int execute(Shell sh, Object[] params) {
            sh.out().println("result " + ((Integer)params[0] * 2));
            return 0;
        }
    };

    private static String readUntil(BufferedReader in, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        while (!sb.toString().contains(text)) {
            int c = in.read();
            if (c < 0) break;
            sb.append((char)c);
        }
        return sb.toString();
    }

    @Test(timeout = 10000)
    public void commandRunsOverSocket() throws Exception {
        ServerSocket ss = new ServerSocket();
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        SocketShellServer server = new SocketShellServer(ss);
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort())) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            out.println("twice 21");
            assertTrue(readUntil(in, "result 42").contains("result 42"));
            out.println("tw");
            assertTrue(readUntil(in, "result 10").contains("result 10"));
            out.println("twice x");
            assertTrue(readUntil(in, "Invalid value 'x'").contains("Invalid value 'x'"));
            out.println("twice 1 2");
            assertTrue(readUntil(in, "Too many").contains("Too many"));
            out.println("exit");
            readUntil(in, "\u0000");
        } finally {
            server.shutdown();
        }
        assertTrue(ss.isClosed());
    }
}
